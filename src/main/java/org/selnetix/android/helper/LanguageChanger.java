/*
 * Declares the four language-switch handlers, each receiving the clicked view.
 */
package org.selnetix.android.helper;

import android.view.View;

public interface LanguageChanger {
    void switchToTibetan(View v) throws Exception;
    void switchToChinese(View v);
    void switchToEnglish(View v);
    void switchToNepali(View v);
}
