/*
 * Reports the result of a report as a success flag and a status string.
 */
package app.presenter;

import com.base.common.mvp.MvpView;

public interface ReportView extends MvpView {

    void showReportResult(boolean success, String status);
}
