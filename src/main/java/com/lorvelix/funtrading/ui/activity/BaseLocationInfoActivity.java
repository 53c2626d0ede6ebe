/*
 * Base screen for viewing or editing a user's company and office building. The final onCreate
 * builds the views and wires one LocationPicker, which is given a CompanyPicker or a
 * BuildingPicker presenter depending on which field is tapped. The building search opens only once
 * a company is set, and it is keyed by that company's id. A pick that changes a value stores it,
 * clears its verified flag and calls the subclass hook. Subclasses supply the layout and initView,
 * and call bindUser to set the owner and show verification states.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.callback.PickerListener;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.EngineController;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.adapter.LocationPicker;
import com.lorvelix.funtrading.ui.dialog.NoNetworkDialog;
import com.lorvelix.funtrading.ui.model.BuildingPicker;
import com.lorvelix.funtrading.ui.model.CompanyPicker;
import com.lorvelix.funtrading.ui.model.SearchPresenter;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.result.BuildInfo;
import com.lorvelix.network.http.data.result.CompanyInfo;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.picker.BasePicker;
import com.lorvelix.util.DisplayUtils;

/**
 * 设置用户公司/楼宇
 */
public abstract class BaseLocationInfoActivity extends QDActivity {

    protected BuildInfo build;
    protected UserInfo user;
    protected ViewGroup container;
    protected TextView buildingView;

    protected TextView titleView;

    protected TextView buildStateView;

    protected TextView companyView;

    protected TextView companyStateView;
    protected TextView rightView;
    protected CompanyInfo company;
    /**
     * 18dp converted to pixels; it is the starting size passed to measureFittingSize.
     */
    private float minTextSize;

    /**
     * Final, so subclasses customise only through getLayoutId and initView. initView runs last,
     * after the picker is attached.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getTintManager().setStatusBarTintColor(Color.WHITE);
        setStatusBarDarkMode();
        // Both values are in pixels and must be set before adjustTextSizes runs.
        minTextSize = DisplayUtils.dip2px(this, 18);
        textPadding = DisplayUtils.dip2px(this, 6);
        buildingView = (TextView) findViewById(R.id.tv_building);
        titleView = (TextView) findViewById(R.id.tv_title);
        buildStateView = (TextView) findViewById(R.id.tv_building_state);
        companyView = (TextView) findViewById(R.id.tv_company);
        companyStateView = (TextView) findViewById(R.id.tv_company_state);
        rightView = (TextView) findViewById(R.id.tv_right);
        container = (ViewGroup) findViewById(R.id.fl_container);
        companyView.setOnClickListener(clickListener);
        buildingView.setOnClickListener(clickListener);
        // One picker, attached into fl_container, serves both searches. showPicker decides which
        // one by setting the presenter.
        locationPicker = new LocationPicker();
        locationPicker.attach(this, container);
        locationPicker.setListener(new PickerListener() {
            @Override
            public void onPicked(BasePicker picker) {
                // The type of the selected object shows which search produced it. A CompanyInfo
                // means the company search, and anything else is cast to BuildInfo.
                if (locationPicker.getPresenter().getSelected() instanceof CompanyInfo) {
                    CompanyInfo tmp = (CompanyInfo) locationPicker.getPresenter().getSelected();
                    // Only a real change counts: a new id or a different name. Picking the same
                    // company again does nothing, so its verified flag and the building presenter
                    // are kept.
                    if (tmp != null && (company == null || tmp.company_id != company.company_id
                            || !tmp.company_name.equals(company.company_name))) {
                        company = tmp;
                        companyVerified = false;
                        // The building presenter is created or re-keyed with the new company_id,
                        // so the next building search uses it.
                        if (companyBuildModel == null) {
                            companyBuildModel = new BuildingPicker(company.company_id);
                        } else {
                            companyBuildModel.setType(company.company_id);
                        }
                        // A newly picked value is unverified, so its label is hidden instead of
                        // showing the previous value's status.
                        companyStateView.setVisibility(View.GONE);
                        updateConfirmButton();
                        onCompanyChanged();
                        adjustTextSizes();
                    }
                } else {
                    BuildInfo tmp = (BuildInfo) locationPicker.getPresenter().getSelected();
                    if (tmp != null && (build == null || tmp.build_id != build.build_id
                            || !tmp.build_name.equals(build.build_name))) {
                        build = tmp;
                        buildVerified = false;
                        buildStateView.setVisibility(View.GONE);
                        updateConfirmButton();
                        onBuildChanged();
                        adjustTextSizes();
                    }
                }
            }

            @Override
            public void onDismissed(BasePicker picker) {
            }
        });
        initView();
    }

    /**
     * Called after a changed building or company is stored and before text sizes are adjusted.
     * Both hooks are empty by default.
     */
    protected void onBuildChanged() {

    }

    protected void onCompanyChanged() {

    }

    protected Context activityContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. A disconnected engine or a null connection shows
        // NoNetworkDialog, so it can appear each time the screen returns.
        if (!EngineController.getInstance().isConnected() || EngineController.getInstance().connection == null) {
            new NoNetworkDialog(activityContext()).show();
        }
    }

    protected BuildingPicker companyBuildModel;
    protected CompanyPicker companyAbbrModel;
    /**
     * Each flag is set false when its value is picked again. The labels show these flags only
     * through bindUser.
     */
    protected boolean buildVerified;
    protected boolean companyVerified;

    /**
     * bindUser makes both fields non-clickable when the data belongs to another user.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == companyView) {
                if (companyAbbrModel == null) {
                    companyAbbrModel = new CompanyPicker();
                }
                showPicker(companyAbbrModel, "公司简称");
            } else if (v == buildingView) {
                // The building search needs a company id, so without a company only a toast is
                // shown.
                if (company != null) {
                    if (companyBuildModel == null) {
                        companyBuildModel = new BuildingPicker(company.company_id);
                    }
                    showPicker(companyBuildModel, "写字楼名称");
                } else {
                    ToastUtils.show(activityContext(), "请先填写公司", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Hint and presenter are set before show so the picker opens on the right search.
     */
    private void showPicker(SearchPresenter presenter, CharSequence hint) {
        locationPicker.setHint(hint);
        locationPicker.setPresenter(presenter);
        locationPicker.show();
    }

    private LocationPicker locationPicker;


    private void refreshBuildState() {
        applyVerifyState(buildVerified, buildStateView);
    }

    private void refreshCompanyState() {
        applyVerifyState(companyVerified, companyStateView);
    }

    /**
     * The enabled state carries the style: a verified value is shown disabled with one text, and
     * an unverified one enabled with the other.
     */
    private void applyVerifyState(boolean verified, TextView targetView) {
        targetView.setVisibility(View.VISIBLE);
        if (verified) {
            targetView.setEnabled(false);
            targetView.setText("已认证");
        } else {
            targetView.setEnabled(true);
            targetView.setText("待认证");
        }
    }

    protected abstract void initView();

    protected abstract int getLayoutId();

    /**
     * Uses the views, so it must run after onCreate. If the user's jid matches the session user,
     * the fields stay editable under the own-data title; otherwise the title uses the nickname and
     * both fields become read-only.
     */
    protected void bindUser(UserInfo user) {
        this.user = user;
        if (user.jid.equals(SessionManager.getCurrentUser().jid)) {
            titleView.setText("你的公司和写字楼");
            buildingView.setClickable(true);
            companyView.setClickable(true);
        } else {
            titleView.setText(user.nickname + "的公司和写字楼");
            buildingView.setClickable(false);
            companyView.setClickable(false);
        }
        // A missing value hides its state label; a present one shows its verified flag.
        if (company == null) {
            companyStateView.setVisibility(View.GONE);
        } else {
            refreshCompanyState();
        }
        if (build == null) {
            buildStateView.setVisibility(View.GONE);
        } else {
            refreshBuildState();
        }
        adjustTextSizes();
    }

    private float textPadding;

    /**
     * Gives the building and company names one shared text size that fits both views.
     */
    protected void adjustTextSizes() {
        // Runs after a 50 ms delay, by which point layout may have given the views a width. Until
        // then, measureFittingSize returns its start size.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                float companyMaxSize = minTextSize;
                if (company != null && !TextUtils.isEmpty(company.company_name)) {
                    // Passes minTextSize as the start size and textPadding as the lower bound.
                    companyMaxSize = measureFittingSize(company.company_name, companyView, minTextSize, textPadding);
                } else {
                    companyView.setText(null);
                }
                float buildMaxSize = minTextSize;
                if (build != null && !TextUtils.isEmpty(build.build_name)) {
                    buildMaxSize = measureFittingSize(build.build_name, buildingView, minTextSize, textPadding);
                } else {
                    buildingView.setText(null);
                }
                // Both names use the smaller of the two fitting sizes. For example, if the company
                // fits at 40px and the building only at 32px, both are drawn at 32px.
                float size = Math.min(companyMaxSize, buildMaxSize);
                buildingView.setText(null);
                companyView.setText(null);
                if (build == null) {
                    // An absent building gets 14sp instead of the computed pixel size, and its
                    // text stays cleared.
                    buildingView.setTextSize(14f);
                } else {
                    buildingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    buildingView.setText(build == null ? null : build.build_name);
                }
                if (company == null) {
                    companyView.setTextSize(14f);
                } else {
                    companyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    companyView.setText(company == null ? null : company.company_name);
                }
            }
        }, 50);
    }

    /**
     * Steps the text size down from start until the text fits the view's content width,
     * never going below end.
     */
    private float measureFittingSize(String str, TextView view, float start, float end) {
        // With zero width, or a start size not above end, start is returned unchanged.
        int width = view.getWidth();
        float result = start;
        if (width > 0) {
            int contentWidth = width - view.getPaddingLeft() - view.getPaddingRight();
            // Measures with a fresh default Paint, not the view's own paint. Each pass lowers the
            // size by one pixel. For example, text measuring 300px against a 250px content width
            // keeps shrinking until it measures under 250, or stops at end.
            Paint paint = new Paint();
            float cursor = start;
            paint.setTextSize(cursor);
            while (cursor > end) {
                int length = (int) paint.measureText(str);
                if (length < contentWidth) {
                    result = cursor;
                    break;
                }
                cursor = cursor - 1;
                if (cursor <= end) {
                    result = end;
                    break;
                }
                paint.setTextSize(cursor);
            }
        }
        return result;
    }

    /**
     * The right-hand button is enabled only when both a building and a company are set.
     */
    private void updateConfirmButton() {
        int size = (build == null ? 0 : 1) + (company == null ? 0 : 1);
        rightView.setEnabled(size >= 2);
    }

}
