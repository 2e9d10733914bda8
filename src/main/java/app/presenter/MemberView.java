/*
 * Loading view for members: one by account id, a page by number, an empty state, and a detail
 * lookup.
 */
package app.presenter;

import com.base.common.mvp.LoadView;

import app.callback.Callback;

public interface MemberView extends LoadView {

    void loadMember(String accId, Callback listener);

    void loadMembersPage(int page, Callback listener);

    void onMembersEmpty(Callback listener);

    /**
     * accId is an int here, unlike the String accId in loadMember.
     */
    void loadMemberDetail(int accId, String listener, Callback callback);
}
