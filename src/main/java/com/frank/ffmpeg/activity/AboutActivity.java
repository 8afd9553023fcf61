/*
 * Screen set up entirely in initViews: it titles the top bar, reads versionName for the app's own
 * package and shows it in tvVersion. The layout comes from getLayoutId, and the click and
 * file-pick hooks are left empty.
 */
package com.frank.ffmpeg.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.dalravik.converter.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Shows the installed version name with a V prefix. The view returned by
 * topBar.addLeftBackImageButton() closes the screen.
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tvVersion)
    TextView tvVersion;

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        topBar.setTitle("关于我们");
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);

        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        // If getPackageInfo throws NameNotFoundException, the trace is printed and tvVersion keeps
        // its layout text. Otherwise, for example, versionName 2.1 shows as V2.1.
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            tvVersion.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onViewClick(View v) {

    }

    @Override
    int getLayoutId() {
        return R.layout.about_ui;
    }

    @Override
    void onFilePicked(String filePath) {

    }
}
