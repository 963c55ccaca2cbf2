/*
 * Builds the "more" screen: onCreate wires the fixed menu entries to onClick, then addItem fills
 * moreContent with extra entries parsed from a JSON file at AppConfig.getPopFile(). Those entries
 * are laid out three per inflated row, each carrying its SystemPop as the view tag, so a click can
 * open its link through intentToWeb. The update entry starts an HttpInterfaceTask whose AppVersion
 * result goes to getSysVersionListener. That listener compares the server version with
 * AppConfig.getSysVersion() and either offers the download link or reports that the app is
 * current. Help, about, feedback and download open other screens with a slide-in transition.
 */
package cn.xs8.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.comment.R;

import cn.xs8.app.content.AppVersion;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.SystemPop;
import cn.xs8.app.global.ActivityM;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.network.FastJsonHelper;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceListener;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.network.Network;
import cn.xs8.app.reader.ui.ToastUtil;
import cn.xs8.app.reader.util.ActivityAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Xs8_MoreActivity extends Xs8_BaseActivity {

    ViewGroup moreContent;

    /**
     * Parsed entries from the pop file; stays null when the file is missing or unreadable.
     */
    List<SystemPop> pops;

    /**
     * Last version string received from the server, set in getSysVersionListener.
     */
    private String version;

    /**
     * Reads the whole file into memory and parses it as a JSON list of SystemPop. A missing or
     * unreadable file only prints a stack trace; pops then stays null and nothing is added.
     */
    private void addItem() {

        try {
            InputStream input = new FileInputStream(new File(
                    AppConfig.getPopFile()));
            byte[] data = new byte[input.available()];
            input.read(data);
            input.close();
            String text = new String(data, "utf-8");
            pops = FastJsonHelper.getListObject(text, SystemPop.class);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if (pops == null || pops.size() == 0) {
            return;
        }

        // Each row is a fresh inflation of xs8_more_item with three slots; a slot is made visible
        // only when an entry fills it, and unfilled slots are left as inflated.
        View row = getLineLayout();

        // 每行最多放三个条目，放满后换新行
        int slot = 0;
        for (int i = 0; i < pops.size(); i++) {
            // A row is attached at the start of an iteration, so a row created after the third
            // slot is added only if another entry follows. Example: with exactly three shown
            // entries the second row is never attached; with five, row one holds entries 0 to 2
            // and row two holds 3 and 4.
            if (row.getParent() == null) {
                moreContent.addView(row);
            }
            // Hidden entries take no slot, so the shown ones fill the slots left to right without
            // gaps.
            if (pops.get(i).isShow()) {
                SystemPop pop = pops.get(i);
                if (slot == 0) {
                    ImageView imageView = (ImageView) row
                            .findViewById(R.id.more_item01_img);
                    imageLoader.displayImage(pop.getImg(), imageView, options);
                    TextView textView = (TextView) row
                            .findViewById(R.id.more_item01_txt);
                    textView.setText(pop.getTxt());
                    // The tag lets onClick tell which SystemPop was pressed.
                    row.findViewById(R.id.more_item01).setTag(pop);
                    row.findViewById(R.id.more_item01).setOnClickListener(
                            this);
                    row.findViewById(R.id.more_item01).setVisibility(
                            View.VISIBLE);
                }
                if (slot == 1) {
                    ImageView imageView = (ImageView) row
                            .findViewById(R.id.more_item02_img);
                    imageLoader.displayImage(pop.getImg(), imageView, options);
                    TextView textView = (TextView) row
                            .findViewById(R.id.more_item02_txt);
                    textView.setText(pop.getTxt());
                    row.findViewById(R.id.more_item02).setTag(pop);
                    row.findViewById(R.id.more_item02).setOnClickListener(
                            this);
                    row.findViewById(R.id.more_item02).setVisibility(
                            View.VISIBLE);
                }
                if (slot == 2) {
                    ImageView imageView = (ImageView) row
                            .findViewById(R.id.more_item03_img);
                    imageLoader.displayImage(pop.getImg(), imageView, options);
                    TextView textView = (TextView) row
                            .findViewById(R.id.more_item03_txt);
                    textView.setText(pop.getTxt());
                    row.findViewById(R.id.more_item03).setTag(pop);
                    row.findViewById(R.id.more_item03).setOnClickListener(
                            this);
                    row.findViewById(R.id.more_item03).setVisibility(
                            View.VISIBLE);
                    // After the third slot a new row starts and the slot counter wraps to 0; the
                    // else below advances it after slots 0 and 1.
                    row = getLineLayout();
                    slot = 0;
                }
                else {
                    slot++;
                }
            }
        }
    }

    /**
     * Inflated with a null parent so the row is not attached yet; addItem attaches it itself.
     */
    private View getLineLayout() {
        return getLayoutInflater().inflate(R.layout.xs8_more_item, null);
    }

    @Override
    protected int getLayout() {
        return R.layout.xs8_more;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.page_more_help) {
            ActivityM.toHelp(this);
            ActivityAnimation.animation_SlideInRight(this);
        }
        else if (id == R.id.page_more_about) {
            ActivityM.toAbout(this);
            ActivityAnimation.animation_SlideInRight(this);
        }
        else if (id == R.id.page_more_jianyi) {
            ActivityM.toFeedback(this);
            ActivityAnimation.animation_SlideInRight(this);
        }
        else if (id == R.id.page_more_updata) {

            // 检测手机是否提供网络
            if (Network.IsHaveInternet(this.getApplicationContext())) {

                // The version request goes out only when a network is present; its result is
                // handled by getSysVersionListener.
                new HttpInterfaceTask(this, getSysVersionListener, false)
                        .execute(HttpInterface.TASK_SYS_VERSION_STRING);
            }
            else {
                ToastUtil.showToast(getApplicationContext(),
                        getString(R.string.toast_please_opennet),
                        1);
            }
        }
        else if (id == R.id.page_more_search) {

            if (Network.IsHaveInternet(this.getApplicationContext())) {
                // Search opens the configured search URL in the in-app web view, but only when a
                // network is present.
                intentToWeb(AppConfig.getUrlSearch());
            }
            else {
                ToastUtil.showToast(getApplicationContext(),
                        getString(R.string.toast_please_opennet),
                        1);
            }
        }
        else if (id == R.id.page_more_download) {
            ActivityM.toDownLoad(this);
            ActivityAnimation.animation_SlideInRight(this);
        }
        else if (id == R.id.more_item01 || id == R.id.more_item02
                || id == R.id.more_item03) {
            // Only views tagged by addItem carry a SystemPop; a null or other tag is ignored.
            // These links open without a network check.
            if (v.getTag() != null && v.getTag() instanceof SystemPop) {
                intentToWeb(((SystemPop) v.getTag()).getLink());
            }
        }
    }

    HttpInterfaceListener getSysVersionListener = new HttpInterfaceListener() {

        @Override
        public void onResult(BeanParent result) {
            // The cast assumes the version task delivers an AppVersion.
            final AppVersion appVersion = (AppVersion) result;
            if (appVersion.isErr()) {
                ToastUtil.showToast(
                        Xs8_MoreActivity.this.getApplicationContext(),
                        appVersion.getErr_msg(), 1);
            }
            else {
                version = appVersion.getVersion();

                // The server version must parse as a float, or Float.valueOf throws. Example:
                // installed 1.2 and server "1.3" opens the update dialog; server "1.2" shows the
                // already-latest toast.
                if (AppConfig.getSysVersion() < Float.valueOf(version)) {
                    // 提示
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                            Xs8_MoreActivity.this);
                    builder.setTitle("软件更新");
                    builder.setMessage(AppConfig.APP_NAME + "有新的更新，是否更新？");
                    builder.setPositiveButton("是",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    // appVersion is final so this click handler can still read the
                                    // download link after onResult has returned.
                                    Uri content_url = Uri.parse(appVersion.getLink());
                                    intent.setData(content_url);
                                    startActivity(intent);

                                }
                            });
                    builder.setNegativeButton("否",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                }
                            });
                    builder.show();
                }
                else {

                    ToastUtil.showToast(
                            Xs8_MoreActivity.this.getApplicationContext(),
                            "当前已是最新版本", 1);
                }
            }

        }
    };

    /**
     * requestWindowFeature must come before the content view is set, which has happened once
     * super.onCreate returns, since views are looked up right after. addItem runs last because it
     * needs moreContent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        findViewById(R.id.page_more_help).setOnClickListener(this);
        findViewById(R.id.page_more_about).setOnClickListener(this);
        findViewById(R.id.page_more_jianyi).setOnClickListener(this);
        findViewById(R.id.page_more_updata).setOnClickListener(this);
        findViewById(R.id.page_more_search).setOnClickListener(this);
        findViewById(R.id.page_more_download).setOnClickListener(this);
        this.setNavTitle("更多");
        moreContent = (ViewGroup) findViewById(R.id.more_content);
        addItem();
    }

}
