/*
 * Keeps one 20-character client id behind a replaceable store, which by default is a memory copy
 * backed by shared preferences. Reads go through getClientID to the current store. saveClientID
 * drops malformed or unchanged ids before it writes. The default store needs the static context,
 * which getInstance sets, or which checkGlobalContex takes from the foundation holder when it is
 * still unset.
 */
package ctrip.android.service.clientinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

public class ClientID
{
    public static final String DEFAULT_CLIENTID = "00000000000000000000";
    private static final int DEFAULT_CLIENTID_LENGTH = 20;

    private static final String NameOfClientIDForSharedPreference = "CtripConfiguration";
    private static final String KeyOfClientIDForSharedPreference = "ClientID";

    /**
     * Replaced wholesale by setClientIDStore; getClientID and saveClientID both use whatever store
     * is set at call time.
     */
    private static ClientIDStore clientIDStore = new DefaultClientIDStore();
    public static void setClientIDStore(ClientIDStore store)
    {
        clientIDStore = store;
    }
    public static ClientIDStore getClientIDStore()
    {
        return clientIDStore;
    }

    private static Context g_context;
    private static ClientID g_clientID;

    private ClientID()
    {
    }

    /**
     * Only the first call keeps its context; later calls return the same instance and ignore their
     * argument.
     */
    public static ClientID getInstance(Context context)
    {
        if (g_clientID == null)
        {
            g_clientID = new ClientID();
            g_context = context;
        }

        return g_clientID;
    }

    public static String getClientID()
    {
        return getClientIDStore().getClientId();
    }

    /**
     * True when the tenth character is not '0', so the all-zero default yields false; null or
     * empty also yields false.
     */
    public static boolean isClientID20Format (String clientID)
    {
        if (StringUtil.emptyOrNull(clientID))
        {
            return false;
        }
        return !(clientID.substring(9,10).equals("0"));
    }

    public static void saveClientID(String value)
    {
        // Accepts only ids of at least 20 characters whose tenth character is not '0'; anything
        // else is dropped with no error.
        if (StringUtil.emptyOrNull(value)||value.length() < DEFAULT_CLIENTID_LENGTH)
        {
            return;
        }
        if (!isClientID20Format( value))
        {
            return;
        }

        checkGlobalContex();

        synchronized (ClientID.class)
        {
            // Skips the write when the stored id already matches ignoring case, so repeated saves
            // of the same id leave storage alone.
            if (!value.equalsIgnoreCase(getClientIDStore().getClientId()))
            {
                clientIDStore.saveClientId(value);
            }

        }

    }

    /**
     * Falls back to the holder's context when getInstance was never called, so the
     * shared-preference reads and writes below have a context.
     */
    private static void checkGlobalContex()
    {
        if (g_context == null)
        {
            g_context =  FoundationContextHolder.getContext();

            LogUtil.e("g_context","g_context is empty!!!!!!");
        }
    }

    public interface ClientIDStore
    {
        String getClientId();

        void saveClientId(String clientId);
    }

    public static class DefaultClientIDStore implements ClientIDStore{
        public String clientID;

        private synchronized void saveClientIDToSharedPreference(String value)
        {
            clientID = value;
            checkGlobalContex();
            SharedPreferences settings = g_context.getSharedPreferences(NameOfClientIDForSharedPreference, Context.MODE_PRIVATE);
            // commit writes synchronously, so the value is stored before saveClientId returns.
            settings.edit().putString(KeyOfClientIDForSharedPreference, value).commit();
        }

        private String readClientIDFromSharedPreference()
        {
            checkGlobalContex();
            SharedPreferences settings = g_context.getSharedPreferences(NameOfClientIDForSharedPreference, Context.MODE_PRIVATE);
            return settings.getString(KeyOfClientIDForSharedPreference, DEFAULT_CLIENTID);
        }


        @Override
        public synchronized String getClientId() {
            // The memory copy is reloaded from preferences while it is unset or still the default,
            // so an id saved after the last read is picked up.
            if (this.clientID == null || TextUtils.equals(DEFAULT_CLIENTID, this.clientID)) {
                this.clientID = readClientIDFromSharedPreference();
            }

            // Values shorter than 20 characters, and the two listed ids, are reported as the
            // all-zero default.
            if (null == this.clientID || this.clientID.length() < DEFAULT_CLIENTID_LENGTH) {
                this.clientID = ClientID.DEFAULT_CLIENTID;
            } else if (this.clientID.equalsIgnoreCase("32001091610005461113") || this.clientID.equalsIgnoreCase("32001136510013672997")) {
                this.clientID = ClientID.DEFAULT_CLIENTID;
            }

            return this.clientID;
        }

        @Override
        public void saveClientId(String clientId) {
            saveClientIDToSharedPreference(clientId);
        }
    }

    /**
     * False when the store returns an empty id or the default, for example before any server id
     * has been saved.
     */
    public static boolean isClientIDValid () {
        String clientID = ClientID.getClientID();
        return !StringUtil.isEmpty(clientID) &&
                !StringUtil.equalsIgnoreCase(clientID,ClientID.DEFAULT_CLIENTID);
    }

}
