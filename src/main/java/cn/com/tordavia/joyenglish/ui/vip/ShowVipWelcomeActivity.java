/*
 * Shows a deprecated VIP welcome banner to students only. Tapping exit or the welcome text stores
 * "10" under the login id and "vip_welcome", and onCreate checks for that value so the banner
 * stays hidden on later visits. The welcome text also opens UpGradeToVIPActivity. Otherwise,
 * visibility follows ConfigHelper.getVipFlag() and the server's welcome flag. That flag comes from
 * the config cached in AppContext, or from GetConfigTask, whose onSuccess can hide a banner that
 * onCreate already showed.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ConfigGuidEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.GetConfigTask;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

@Deprecated
public class ShowVipWelcomeActivity extends BaseActivity implements TaskProcessListener {

    private View rl_vip_welcome;
    /**
     * True lets the banner show when the VIP flag is 1.
     */
    private boolean isWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_vip_welcome);
        rl_vip_welcome = findViewById(R.id.rl_vip_welcome);
        TextView tv_vip_welcome = (TextView) findViewById(R.id.tv_vip_welcome);
        ImageView iv_exit = (ImageView) findViewById(R.id.iv_exit);
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this write, onCreate finds "10" and hides the banner on later openings.
                SpfUtils.saveString(ShowVipWelcomeActivity.this, AppContext.getLoginWxId() + "", "10", "vip_welcome");
                rl_vip_welcome.setVisibility(View.GONE);
            }
        });


        tv_vip_welcome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowVipWelcomeActivity.this, UpGradeToVIPActivity.class));
                rl_vip_welcome.setVisibility(View.GONE);
                SpfUtils.saveString(ShowVipWelcomeActivity.this, AppContext.getLoginWxId() + "", "10", "vip_welcome");
            }
        });
        // Non-students always get the banner hidden.
        if (mApp.isStudent()) {
            String vip_welcome = SpfUtils.getString(this, AppContext.getLoginWxId() + "", "vip_welcome");
            if ("10".equals(vip_welcome)) {
                rl_vip_welcome.setVisibility(View.GONE);
            } else {
                if (AppContext.getInstance().getVipConfig() != null) {
                    // The server's welcome flag decides whether the banner may show.
                    isWelcome = AppContext.getInstance().getVipConfig().isVipWelcomeFlag();
                } else {
                    // Until the config arrives the banner is allowed; onSuccess applies the flag.
                    isWelcome = true;
                    // The result arrives in onSuccess with type "1".
                    new GetConfigTask(this, this).execute();
                }
                // A VIP flag of 1 follows isWelcome and 2 hides the banner. Any other value leaves
                // the layout's default visibility.
                if (ConfigHelper.getVipFlag() == 1) {
                    if (isWelcome) {
                        rl_vip_welcome.setVisibility(View.VISIBLE);
                        // The empty listener makes the banner clickable, so taps on it are
                        // consumed instead of reaching the views beneath.
                        rl_vip_welcome.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        rl_vip_welcome.setVisibility(View.GONE);
                    }
                } else if (ConfigHelper.getVipFlag() == 2) {
                    rl_vip_welcome.setVisibility(View.GONE);
                }

            }
        } else {
            rl_vip_welcome.setVisibility(View.GONE);
        }

    }

    /**
     * Neither completion nor failure changes the banner, so after a failed fetch the state set in
     * onCreate stays.
     */
    @Override
    public void onComplete(Object... datas) throws AppException {

    }

    @Override
    public void onFailed(Object... datas) throws AppException {

    }

    @Override
    public void onSuccess(Object... datas) throws AppException {

        if (datas == null) {
            return;
        }
        // Only type "1" is handled here, and it carries a ConfigGuidEntity in datas[0].
        Object[] datas2 = (Object[]) datas[1];
        String type = (String) datas2[0];
        if ("1".equals(type)) {
            ConfigGuidEntity entity = (ConfigGuidEntity) datas[0];
            // Caching the config lets later onCreate calls skip GetConfigTask.
            AppContext.getInstance().setVipConfig(entity);
            if (AppContext.getInstance().getVipConfig() != null) {
                // As in onCreate, this path sets the field from the server's welcome flag, so the
                // flag can hide the banner.
                isWelcome = AppContext.getInstance().getVipConfig().isVipWelcomeFlag();
            } else {
                // A null config hides the banner here, unlike onCreate, which allows it while
                // waiting.
                isWelcome = false;
            }
            // Applies the same VIP-flag rules as onCreate, so the banner can switch from shown to
            // hidden.
            if (ConfigHelper.getVipFlag() == 1) {
                if (isWelcome) {
                    rl_vip_welcome.setVisibility(View.VISIBLE);
                    rl_vip_welcome.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    rl_vip_welcome.setVisibility(View.GONE);
                }
            } else if (ConfigHelper.getVipFlag() == 2) {
                rl_vip_welcome.setVisibility(View.GONE);
            }
        }
    }
}
