/*
 * Shows a feedback form with content and phone fields. In the shown code, submitting only shows a
 * toast and clears both fields. Nothing is sent anywhere.
 */
package com.frank.ffmpeg.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalravik.converter.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    @BindView(R.id.etContent)
    EditText etContent;

    @BindView(R.id.etTel)
    EditText etTel;

    @Override
    protected void initViews() {
        topBar.setTitle("建议反馈");
        topBar.addLeftBackImageButton().setOnClickListener(v -> goBack(v));
    }

    /**
     * Reached through the listener that the binding attaches to btnSubmit; clicks on any other id
     * fall through with no effect.
     */
    @Override
    @OnClick
    public void onViewClick(View view) {
        switch (view.getId()){
            case R.id.btnSubmit:
                showToast("提交成功");
                etTel.setText("");
                etContent.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    void onFilePicked(String path) {

    }

    private void goBack(View v) {
        finish();
    }
}
