/*
 * Compound password field that inflates a row holding an EditText, a clear button, a show/hide
 * toggle and a description image and text, then exposes each child through getters so callers can
 * configure them. A text watcher hides the clear button whenever the field is empty. Clicks on the
 * clear button empty the field, and clicks on the toggle switch between masked and plain input.
 * isShown carries the toggle state between clicks and is flipped only after the new icon and input
 * type have been chosen from its old value.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

public class PasswordSettingBar extends RelativeLayout implements View.OnClickListener {

    private EditText mEdittext;
    private ImageView ivDel, ivShow;
    private ImageView ivDes;
    private TextView tvDes;
    /**
     * True while the password is shown as plain text; set to false at the end of initViews.
     */
    private boolean isShown;


    public PasswordSettingBar(Context context) {
        super(context);
        initViews(context);
    }

    public PasswordSettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PasswordSettingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public TextView getDescriptionTextView() {
        return tvDes;
    }

    public ImageView getDescriptionImageView() {
        return ivDes;
    }

    public EditText getEdittext() {
        return mEdittext;
    }

    public ImageView getDeleteButton() {
        return ivDel;
    }

    public ImageView getShowPswdButton() {
        return ivShow;
    }


    public boolean getShowState() {
        return isShown;
    }


    private void initViews(final Context context) {
        // Passing this as root attaches the layout to this view and returns this view itself, so
        // the cast to RelativeLayout holds.
        RelativeLayout baseLinear = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.linear_passwordsetting, this);
        mEdittext = (EditText) baseLinear.findViewById(R.id.pswdlinear_edittext);
        mEdittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // ivDel is assigned below; the watcher reads it only when the text later changes.
                ivDel.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        ivDel = (ImageView) baseLinear.findViewById(R.id.pswdlinear_delete);
        ivShow = (ImageView) baseLinear.findViewById(R.id.pswdlinear_show);
        ivDes = (ImageView) baseLinear.findViewById(R.id.pswdlinear_description_image);
        tvDes = (TextView) baseLinear.findViewById(R.id.pswdlinear_description_text);
        ivDel.setOnClickListener(this);
        ivShow.setOnClickListener(this);


        isShown = false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pswdlinear_delete:
                // Emptying the text fires the watcher, which hides the clear button again.
                mEdittext.setText("");
                break;

            case R.id.pswdlinear_show:

                // Reads the old state: starting from false, one click sets eye_open and a
                // visible-password input type, then flips isShown to true.
                ivShow.setImageResource(isShown ? R.drawable.eye_close : R.drawable.eye_open);
                mEdittext.setInputType(isShown
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // 切换后将EditText光标置于末尾
                Editable pwdContent = mEdittext.getText();
                if (!TextUtils.isEmpty(pwdContent)) {
                    // For "abc" the cursor is put at index 3, after the last character.
                    int position = pwdContent.length();
                    Selection.setSelection(pwdContent, position);
                }
                isShown = !isShown;
                break;

            default:
                break;
        }
    }

}
