package com.synolor.youngplus.lau;

import com.synolor.youngplus.bean.RecommendationBean;
import com.synolor.youngplus.bean.ReportApiBean;

/**
 * Navigation between screens, implemented by the host activity. Fragments reach it by casting
 * mActivity (or a context) to Nav.
 */
public interface Nav {
    void toFoodRecordFragment();
    void toWaterRecordFragment();
    void toSleepRecordFragment();
    void toSportRecordFragment();
    void toCalendar();
    void toStepsRecordChart();
    void toStoolRecordFragment();
    void toLogin();
    void toRegister();
    void toGetTestReport();
    void toGetTestReportStep1();
    void toForgot();
    void toHome();
    void toRegisterStep2(String account, String password);
    void toRegisterStep3(String account, String password, String code);
    void toAbout();
    void toLogout();
    void toForgotStep2(String account);
    void toForgotStep3(String account, String code);
    void toSettings();
    void toTargetSettings();
    void toProduct(int type);
    void toCompanyAbout();
    void toContact();
    void toUserEdit();
    void toNotificationSettings();
    void toRecommendation();
    void toProductDetail(int id);
    void toDetailByTitle(String name, String title);
    void toModifyName(String name);
    void toModifyEmail(String account);
    void toNotificationDetail(String id);
    void toOtherContact();
    void toSleepRecordChart();
    void toWaterRecordChart();
    void toFoodRecordChart();
    void toSportRecordChart();
    void toReportInbody();
    void toReportDrug();
    void toInbodyImage(String filename);
    void toRecommendationDetail(RecommendationBean bean);
    void toPDFViewer(String url, String name);
    void toTestReport(String accountId);
    void toCOVID19Report(String pdfURL, String accountId);
    void toReportApiList(String name, String account);
    void toReportsList(ReportApiBean bean);
    void toPDFViewer(String url, String name, String id);
}
