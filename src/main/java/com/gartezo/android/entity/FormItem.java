/*
 * Holds the data for one form row (key, value, label and hint ids, visibility, required and
 * selected flags) and passes display options on to a UiAttributes. Its setters return this, so
 * calls can be chained. After an EditText is attached with setEditText, setEtListener adds a
 * watcher that checks each insertion of three or more characters against a regular expression and
 * puts the previous text back when it does not match. setEdtListener(String) adds focus callbacks,
 * but only for the "invopt" key. The watcher's snapshot fields and its reset flag belong to each
 * item.
 */
package com.gartezo.android.entity;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartezo.android.activity.EdtClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormItem {
    /**
     * 编辑框中存储的文本
     */
    private String content;
    /**
     * 标签资源ID
     */
    private int labelResId = -1;
    /**
     * 编辑框的文本
     */
    private String value;
    /**
     * 编辑框的提示
     */
    private int hintResId = -1;
    /**
     * 是否被选中
     */
    private boolean isSelect = false;
    /**
     * UI属性
     */
    private UiAttributes uiAttributes = new UiAttributes();
    /**
     * 当前表单的字段
     */
    private String key;
    /**
     * 当前表单的可见性
     */
    private boolean isVisible = true;
    /**
     * 是否是必填项
     */
    private boolean isRequired = false;
    /**
     * 当前编辑框对应的TextView控件
     */
    private TextView itemView;

    public int getLabelResId() {
        return labelResId;
    }

    public FormItem setLabelResId(int labelResId) {
        this.labelResId = labelResId;
        return this;
    }

    public String getValue() {
        return value;
    }

    public FormItem setValue(String value) {
        this.value = value;
        return this;
    }

    public int getHintResId() {
        return hintResId;
    }

    public FormItem setHintResId(int hintResId) {
        this.hintResId = hintResId;
        return this;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public FormItem setSelect(boolean select) {
        isSelect = select;
        return this;
    }

    public UiAttributes getUiAttributes() {
        return uiAttributes;
    }

    /**
     * Replaces the whole attribute object, so options set earlier through setSingleLine,
     * setPassword, setMaxLength and the other forwarding setters are lost; call this one first.
     * Passing null here makes every forwarding setter throw.
     */
    public FormItem setUiAttributes(UiAttributes uiAttributes) {
        this.uiAttributes = uiAttributes;
        return this;
    }

    /**
     * 设置是否显示为单行模式
     */
    public FormItem setSingleLine(boolean singleLine) {
        uiAttributes.setSingleLine(singleLine);
        return this;
    }

    /**
     * 设置是否显示为密码模式
     */
    public FormItem setPassword(boolean password) {
        uiAttributes.setPassword(password);
        return this;
    }

    /**
     * 设置文本监听器
     */
    public FormItem setTextWatch(TextWatcher textWatch) {
        uiAttributes.setTextWatcher(textWatch);
        return this;
    }

    public String getKey() {
        return key;
    }

    public FormItem setKey(String key) {
        this.key = key;
        return this;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public FormItem setVisible(boolean visible) {
        isVisible = visible;
        return this;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public FormItem setRequired(boolean required) {
        isRequired = required;
        return this;
    }

    /**
     * 获取当前Object对应的TextView控件
     */
    public TextView getItemView() {
        return itemView;
    }

    public FormItem setItemView(TextView itemView) {
        this.itemView = itemView;
        return this;
    }

    /**
     * 设置当前EditText的InputType
     */
    public FormItem setInputType(int inputType) {
        uiAttributes.setInputType(inputType);
        return this;
    }

    /**
     * 设置当前输入框能够输入的最大字符数
     */
    public FormItem setMaxLength(int maxLength) {
        uiAttributes.setMaxLength(maxLength);
        return this;
    }

    /**
     * 设置当前EditText控件的ActionListener
     */
    public FormItem setEditorActionListener(TextView.OnEditorActionListener
                                                    editorActionListener) {
        uiAttributes.setEditorActionListener(editorActionListener);
        return this;
    }

    /**
     * 设置EditText控件的高度
     */
    public FormItem setHeight(int height) {
        uiAttributes.setHeight(height);
        return this;
    }

    /**
     * 设置EditText能否编辑
     */
    public FormItem setKeyListener(KeyListener keyListener) {
        uiAttributes.setEditKeyListener(keyListener);
        return this;
    }

    /**
     * 通用点击事件处理
     */
    EdtClickListener edtClickListener;

    /**
     * Must be set before the EditText gains or loses focus, because the focus callback calls this
     * listener without a null check.
     */
    public void setEdtListener(EdtClickListener edtClickListener) {
        this.edtClickListener = edtClickListener;
    }

    public void setEdtListener(String key) {
        // The key comparison ignores case, so "INVOPT" also matches. For any other key nothing is
        // attached, and an existing focus listener stays.
        if ("invopt".equalsIgnoreCase(key)) {
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        edtClickListener.EdtFocus();
                    } else {
                        edtClickListener.EdtUnFocus();
                    }
                }
            });
        }
    }

    /**
     * et必须在调用setEtListener和setEdtListener(String)之前设置
     */
    private EditText et;
    private final String reg =
            "^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]){3,}"
                    + "|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"
                    + "|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}"
                    + "|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}"
                    + "|[http://]{7}|[ftp://]{6}$";
    /**
     * Compiled once for each FormItem, when the item is constructed.
     */
    private Pattern pattern = Pattern.compile(reg);
    /**
     * Start offset of the pending change, taken in beforeTextChanged.
     */
    private int cursorPos;
    /**
     * The full text from before the pending change. It is restored when the inserted run fails the
     * pattern.
     */
    private String tmp;
    /**
     * Set just before the watcher rewrites the text itself, so the callbacks fired by that setText
     * skip both the snapshot and the check. onTextChanged clears it again.
     */
    private boolean resetText;
    /**
     * One watcher instance per item. It is also stored as the EditText tag, so a later setEditText
     * can remove it.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!resetText) {
                if (count >= 3) {// 一次输入不少于3个字符时，与正则表达式进行匹配，不匹配则还原
                    // The run starts where the change starts (recorded before the change) and
                    // is count characters long. For example, pasting "a b" gives count 3, fails the
                    // pattern and reverts.
                    CharSequence input = s.subSequence(cursorPos, cursorPos
                            + count);
                    Matcher matcher = pattern.matcher(input.toString());
                    if (!matcher.matches()) {
                        // Raised before setText because setText calls this watcher again right
                        // away. Without the flag, the restored text would be snapshotted and
                        // checked again.
                        resetText = true;
                        et.setText(tmp);
                        // Puts the cursor at the end of the restored text, not back at cursorPos.
                        et.setSelection(tmp.length());
                        et.invalidate();
                    }
                }
            } else {
                // Reached only from the onTextChanged fired by the restoring setText. Clearing the
                // flag here ends the suppression before the next real edit.
                resetText = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // During a reset, the snapshot taken from the user's edit is kept instead of being
            // overwritten by the restored text.
            if (!resetText) {
                cursorPos = start;
                tmp = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * setEditText must be called first, and the value the app sets written before this call, so
     * that the watcher checks only what the user types.
     */
    public void setEtListener() {
        et.addTextChangedListener(watcher);
    }

    /**
     * Takes the watcher that was last bound to et (kept in its tag) off it, so each EditText holds
     * at most one watcher, added again by setEtListener.
     */
    public void setEditText(EditText et) {
        // The tag holds the watcher of whichever FormItem last bound this EditText. A tag of any
        // other type is left attached as a listener-free value and then replaced.
        if (et.getTag() instanceof TextWatcher) {
            et.removeTextChangedListener((TextWatcher) et.getTag());
        }
        // Overwrites any existing tag. The watcher itself is not added until setEtListener is
        // called.
        et.setTag(watcher);
        this.et = et;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
