/*
 * A plain holder of EditText display options, filled by FormItem through its forwarding setters.
 * Nothing in this class applies them to a view, so each setting only has an effect where some code
 * reads it through the getters.
 */
package com.gartezo.android.entity;

import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.widget.TextView;

public class UiAttributes {
    /**
     * 是否是单行显示
     */
    private boolean singleLine = false;
    /**
     * 是否是密码显示
     */
    private boolean password = false;
    /**
     * EditText要设置的文本监听器
     */
    private TextWatcher textWatcher;
    /**
     * 编辑框的inputType
     */
    private int inputType = -1;
    /**
     * 当前编辑框能够输入的最大字符数
     */
    private int maxLength = -1;
    /**
     * EditText控件的EditorActionListener
     */
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * 设置EditText控件的高度
     */
    private int height = 0;
    /**
     * 此编辑框能否编辑
     */
    private KeyListener editKeyListener;

    public boolean isSingleLine() {
        return singleLine;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * Stays -1 until set. Android InputType constants are zero or positive, so -1 can never be
     * mistaken for one of them.
     */
    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Stays -1 until set; no length limit is enforced here.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public TextView.OnEditorActionListener getEditorActionListener() {
        return editorActionListener;
    }

    public void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
    }

    /**
     * The default here is 0, unlike inputType and maxLength, which default to -1.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Null until set. Storing a null KeyListener cannot be told apart from never having set one.
     */
    public KeyListener getEditKeyListener() {
        return editKeyListener;
    }

    public void setEditKeyListener(KeyListener editKeyListener) {
        this.editKeyListener = editKeyListener;
    }
}
