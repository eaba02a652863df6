package ctrip.android.login.businessBean;

/**
 * The member a ticket belongs to.
 */
public class UserSummaryInfoModel extends OtherUserInformationModel {
}
