/*
 * Produces one self-contained HTML string with inline styles and a viewport tag, so a web view can
 * render it with nothing else loaded. The app name is read once from resources and spliced into
 * both the heading and the first paragraph. The remaining sections cover account data, device
 * statistics, in-app activity, notifications and data removal.
 */
package com.talmetia.pro.code;

import android.content.Context;

import com.talmetia.pro.R;

/**
 * Builds the privacy policy page shown by PrivacyPolicyActivity, as right-to-left Persian HTML
 * that names the app from its app_name string.
 */
public class PrivacyPolicyGenerator {

    public static String generatePrivacyPolicy(Context context) {
        String appName = context.getString(R.string.app_name);
        // WebPagesTest searches for this exact heading markup with the app name. It also searches
        // for the account phrase listing phone, username and email, and for the device ID phrase.
        // Rewording any of those here must be matched in the test.
        return "<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:sans-serif;line-height:1.8;padding:16px;color:#212121}"
                + "h1{font-size:1.4em}h2{font-size:1.1em}</style></head><body>"
                + "<h1>سیاست حفظ حریم خصوصی " + appName + "</h1>"
                + "<p>این صفحه توضیح می‌دهد " + appName + " چه اطلاعاتی از شما نگه می‌دارد و از آن چه استفاده‌ای می‌کند.</p>"
                + "<h2>اطلاعات حساب کاربری</h2>"
                + "<p>هنگام ثبت‌نام یا ورود، شماره تلفن، نام کاربری و ایمیل شما (و در ورود با گوگل، شناسه حساب گوگل) "
                + "روی سرور و در حافظه گوشی ذخیره می‌شود. رمز عبور فقط برای ورود به حساب به کار می‌رود.</p>"
                + "<h2>آمار دستگاه</h2>"
                + "<p>برای شمارش نصب‌ها و بازدیدها، شناسه دستگاه (Android ID)، سازنده و مدل گوشی، نسخه اندروید "
                + "و نسخه برنامه به سرور فرستاده می‌شود. این اطلاعات فقط برای آمار کلی به کار می‌رود.</p>"
                + "<h2>فعالیت در برنامه</h2>"
                + "<p>اشتراک، سکه، امتیاز، جام‌ها و سطح شما، نظرها و امتیازهایی که به بازی‌ها می‌دهید "
                + "و بازی‌هایی که باز می‌کنید ذخیره می‌شود تا حساب شما و فهرست بازی‌ها به‌روز بماند.</p>"
                + "<h2>اعلان‌ها</h2>"
                + "<p>اگر اجازه دهید، برنامه اعلان‌هایی درباره بازی‌ها و کدهای تخفیف نمایش می‌دهد.</p>"
                + "<h2>حذف اطلاعات</h2>"
                + "<p>با خروج از حساب، اطلاعات حساب از حافظه گوشی پاک می‌شود.</p>"
                + "</body></html>";
    }
}
