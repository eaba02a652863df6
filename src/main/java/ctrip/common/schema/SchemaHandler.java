package ctrip.common.schema;

/**
 * The handler of the app's own URL schemes that AppInitializer registers with CtripSchemaUtil.
 */
public class SchemaHandler {
}
