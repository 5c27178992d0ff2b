/*
 * Replaces the input layout's text with the given string and places the cursor after its last
 * character.
 */
package app.pinview.ui;

import com.fenvaro.pinview.fragment.InputLayout;

public final class TextSetRunnable implements Runnable {
    /**
     * InputLayout 修改文本 设置光标至改动文字后面
     */

    public final InputLayout layout;
    public final String text;

    public TextSetRunnable(InputLayout layout, String text) {
        this.layout = layout;
        this.text = text;
    }

    @Override
    public final void run() {
        InputLayout inputLayout = layout;
        String s = text;
        inputLayout.editText.setText(s);
        // An empty string puts the cursor at position 0.
        inputLayout.editText.setSelection(s.length());
    }
}
