/*
 * Builds the main screen as six tabs, each hosting its own activity, with Korean or English tab
 * ids and icons chosen by the Korea flag from LteSpeedTestApplication. Each tab shows only an icon
 * on a black background, and the icon swaps between a selected and an unselected drawable. On
 * every tab change the new content view slides in, all icons are reset, and then the current one
 * is marked. The marking uses drawable arrays indexed by tab position, so those arrays and the
 * order of addTab calls must agree.
 */
package com.privinor.LteTracker;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.privinor.LteTracker.network.LTESpeedTestActivity;
import com.privinor.LteTracker.setting.PrefActivityFromResource;

public class TabMainActivity extends TabActivity {

    private static final String TAG = "[LTE_TRACKS_APP]";
    TabHost tabHost;
    /**
     * These hold the icon views touched last. The listener reassigns them on each change, so they
     * carry no state from one change to the next.
     */
    ImageView iv, ip;

    /**
     * Loaded once here and reused for every tab change.
     */
    Animation translateLeftAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabmain);
        HorizontalScrollView sView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        sView.setHorizontalScrollBarEnabled(false);

        /**
         * 탭 화면들 초기화
         */
        tabHost = getTabHost();
        // The order of the addTab calls below fixes each tab's index (speed test 0 through
        // settings 5), which the listener's arrays rely on.
        Intent intent = new Intent().setClass(this, LTESpeedTestActivity.class);
        TabHost.TabSpec spec = null;

        if (LteSpeedTestApplication.getKorea()) {
            // The Korean or English word is only the tab id. The label is empty, so only the
            // drawable is shown.
            spec = tabHost.newTabSpec("속도측정").setIndicator("", getResources().getDrawable(R.drawable.speed_btn_o)).setContent(intent);
        } else {
            spec = tabHost.newTabSpec("SpeedTest").setIndicator("", getResources().getDrawable(R.drawable.speed_btn_o_en))
                    .setContent(intent);
        }
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, LteResultListActivity.class);
        if (LteSpeedTestApplication.getKorea()) {
            spec = tabHost.newTabSpec("측정내역").setIndicator("", getResources().getDrawable(R.drawable.result_btn_o)).setContent(intent);
        } else {
            spec = tabHost.newTabSpec("History").setIndicator("", getResources().getDrawable(R.drawable.result_btn_o_en))
                    .setContent(intent);
        }
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, LteSpeedStatusActivity.class);
        if (LteSpeedTestApplication.getKorea()) {
            spec = tabHost.newTabSpec("품질현황").setIndicator("", getResources().getDrawable(R.drawable.graph_btn_o)).setContent(intent);
        } else {
            spec = tabHost.newTabSpec("Status").setIndicator("", getResources().getDrawable(R.drawable.graph_btn_o_en))
                    .setContent(intent);
        }
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, LteTrackerActivity.class);
        if (LteSpeedTestApplication.getKorea()) {
            spec = tabHost.newTabSpec("지도보기").setIndicator("", getResources().getDrawable(R.drawable.gps_btn_o)).setContent(intent);
        } else {
            spec = tabHost.newTabSpec("Map").setIndicator("", getResources().getDrawable(R.drawable.gps_btn_o_en)).setContent(intent);
        }
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, LteBoardActivity.class);
        if (LteSpeedTestApplication.getKorea()) {
            spec = tabHost.newTabSpec("게시판").setIndicator("", getResources().getDrawable(R.drawable.privinor_btn_o)).setContent(intent);
        } else {
            spec = tabHost.newTabSpec("Board").setIndicator("", getResources().getDrawable(R.drawable.privinor_btn_o_en))
                    .setContent(intent);
        }
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, PrefActivityFromResource.class);
        if (LteSpeedTestApplication.getKorea()) {
            spec = tabHost.newTabSpec("셋팅").setIndicator("", getResources().getDrawable(R.drawable.setting_btn_o)).setContent(intent);
        } else {
            spec = tabHost.newTabSpec("SetUp").setIndicator("", getResources().getDrawable(R.drawable.setting_btn_o_en))
                    .setContent(intent);
        }
        tabHost.addTab(spec);

        // tabhost 디자인 메뉴 off 색상 지정 및 첫 페이지 설정
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000"));
        }
        // The change listener is not registered yet, so selecting tab 0 here triggers no icon
        // swap. The lines below mark the first icon by hand instead.
        tabHost.setCurrentTab(0);

        // 첫 탭의 선택 이미지 지정하기
        iv = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
        if (LteSpeedTestApplication.getKorea()) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.speed_btn_off));
        } else {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.speed_btn_off_en));
        }

        /**
         * 화면 좌우 에니메이션
         */
        translateLeftAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // tabHost에서 화면이동될때에만 에니메이션이 동작한다.
                tabHost.getCurrentView().startAnimation(translateLeftAnim);

                // 이미지 변경 (탭버튼 누를 때)

                int[] menu_on = { R.drawable.speed_btn_off, R.drawable.result_btn_off, R.drawable.graph_btn_off,
                        R.drawable.gps_btn_off, R.drawable.privinor_btn_off, R.drawable.setting_btn_off };
                int[] menu_off = { R.drawable.speed_btn_o, R.drawable.result_btn_o, R.drawable.graph_btn_o, R.drawable.gps_btn_o,
                        R.drawable.privinor_btn_o, R.drawable.setting_btn_o };

                int[] menu_on_en = { R.drawable.speed_btn_off_en, R.drawable.result_btn_off_en, R.drawable.graph_btn_off_en,
                        R.drawable.gps_btn_off_en, R.drawable.privinor_btn_off_en, R.drawable.setting_btn_off_en };
                int[] menu_off_en = { R.drawable.speed_btn_o_en, R.drawable.result_btn_o_en, R.drawable.graph_btn_o_en,
                        R.drawable.gps_btn_o_en, R.drawable.privinor_btn_o_en, R.drawable.setting_btn_o_en };

                // Every icon is reset first so the tab selected before loses its mark. With six
                // tabs and six entries per array, i stays in range; a new tab needs a matching
                // entry in all four arrays.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    // 원래 이미지 변경할 때. (다른 버튼은 off 개체는 원래 이미지로 바꿈)
                    iv = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);

                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#000000"));
                    // The flag is read again on every change, so the icon language follows its
                    // current value.
                    if (LteSpeedTestApplication.getKorea()) {
                        iv.setImageDrawable(getResources().getDrawable(menu_off[i]));
                    } else {
                        iv.setImageDrawable(getResources().getDrawable(menu_off_en[i]));
                    }

                }

                // 원래 이미지 변경할 때.. (클릭시)
                ip = (ImageView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.icon);
                if (LteSpeedTestApplication.getKorea()) {
                    ip.setImageDrawable(getResources().getDrawable(menu_on[tabHost.getCurrentTab()]));
                } else {
                    ip.setImageDrawable(getResources().getDrawable(menu_on_en[tabHost.getCurrentTab()]));
                }

            }
        });

    }
}
