/*
 * Builds a plain list of the installed apps that count as games and have a launch intent. A tapped
 * game is handed to a process-cleaner run. When that run reports its clean is finished, the game's
 * launch intent is fetched again and started on the UI thread. The games and their labels go into
 * two lists in the same order, so a list position picks the matching package.
 */
package com.alterel.ui.gameboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alterel.cleanhelper.Inotify.IProcessCleanerToolNotify;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.func.process.ProcessCleanModel;
import com.alterel.func.process.ProcessCleanerTool;
import com.alterel.func.process.ProcessModel;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Game boost: lists the installed games; tapping one stops the background apps a boost may stop,
 * then starts the game.
 */
public class GameBoostActivity extends GATrackedBaseActivity {
    /**
     * The same order as the adapter's labels, so mGames.get(position) is the app of the tapped
     * row.
     */
    private final List<ApplicationInfo> mGames = new ArrayList<ApplicationInfo>();

    /**
     * A context that is not an Activity cannot start an activity without FLAG_ACTIVITY_NEW_TASK,
     * so the flag is added only then.
     */
    public static void intent(Context context) {
        Intent intent = new Intent(context, GameBoostActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.game_boost_title);
        PackageManager pm = getPackageManager();
        List<String> names = new ArrayList<String>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Apps without a launch intent are left out, since tapping them could start nothing.
            if (isGame(info) && pm.getLaunchIntentForPackage(info.packageName) != null) {
                mGames.add(info);
                names.add(info.loadLabel(pm).toString());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boostAndStart(mGames.get(position).packageName);
            }
        });
        setContentView(list);
    }

    @SuppressWarnings("deprecation")
    private static boolean isGame(ApplicationInfo info) {
        // From API 26 the manifest category is checked first. When the category is not a game, the
        // flag check below still runs, so either marker is enough.
        if (Build.VERSION.SDK_INT >= 26 && info.category == ApplicationInfo.CATEGORY_GAME) {
            return true;
        }
        return (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
    }

    /**
     * The game starts whatever the boost's outcome, also when the last boost was too recent.
     */
    private void boostAndStart(final String pkgName) {
        // A new cleaner is made for each tap. Its notify is set before start so the finish
        // callback is not missed.
        ProcessCleanerTool tool = new ProcessCleanerTool();
        tool.setNotify(new IProcessCleanerToolNotify() {
            @Override
            public void onScanPreFinish(List<ProcessModel> lsResult) {
            }

            @Override
            public void finishClean(ProcessCleanModel model) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The launch intent is looked up again at finish time, and a null result
                        // skips the start.
                        Intent launch = getPackageManager().getLaunchIntentForPackage(pkgName);
                        if (launch != null) {
                            startActivity(launch);
                        }
                    }
                });
            }
        });
        tool.start();
    }
}
