/*
 * Lets the user type a new device name and hands it back to the caller. startEdit passes the
 * title, the current text, the empty-input message and the length limit as extras, and starts the
 * screen for result with request code 1001. init applies those extras, and confirmBtnAction
 * returns the trimmed text under the content key.
 */
package com.prinono.netcam.activity.device.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.res.widget.EditDelText;
import com.prinono.netcam.R;
import com.ys.module.activity.base.BaseActivity;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.toast.ToastTool;
import com.ys.module.util.edit.EditTextUtil;

/**
 * 编辑设备名称
 */
public class EditDeviceAliasActivity extends BaseActivity {
    int maxLength = 0;
    String empty;

    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.et_content)
    EditDelText et_content;


    public static void startEdit(Activity activity, String title, String content, String empty, int maxLength) {
        Intent intent = new Intent(activity, EditDeviceAliasActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("empty", empty);
        intent.putExtra("maxLength", maxLength);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected void init() {

        if (getIntent()
                .hasExtra("title"))
            tb_title.setTitle(getIntent().getStringExtra("title"));

        if (getIntent().
                hasExtra("content"))
            EditTextUtil.setTextContent(getIntent().getStringExtra("content"), et_content);
        // The limit is applied only when the extra exists. startEdit always sets it, so the
        // default of 20 applies only to other launchers.
        if (getIntent().hasExtra("maxLength")) {
            InputFilter[] filters = {new InputFilter.LengthFilter(getIntent().getIntExtra("maxLength", 20))};
            et_content.setFilters(filters);
        }
        // The same string serves as the hint and as the toast shown for blank input.
        empty = getIntent().getStringExtra("empty");
        if (!TextUtils.isEmpty(empty))
            et_content.setHint(empty);

    }



    @OnClick(R.id.btn_confirm)
    public void confirmBtnAction() {
        // Input made only of spaces counts as empty, so the screen stays open and no result is
        // set.
        if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            ToastTool.showNormalShort(this, empty);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("content", et_content.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

}
