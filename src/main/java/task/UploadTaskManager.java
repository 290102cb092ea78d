/*
 * Keeps one notification builder per task id so later progress calls reuse its title and icon.
 * show must run first for a task: it creates the low-importance channel, stores the application
 * context and posts the bar at 0; updateProgress then edits and reposts it, and cancel forgets and
 * removes it.
 */
package task;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.raltara.gamemap.GameMapApp;
import com.raltara.gamemap.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress notifications of map downloads and uploads, one per task id.
 */
public class UploadTaskManager {
    private static final String CHANNEL_ID = "game_map_tasks";

    /**
     * The same id is the notification id, so tasks with equal ids share one notification.
     */
    private final Map<Integer, NotificationCompat.Builder> builders = new HashMap<>();
    private Context context;

    /** Shows the notification of a task at 0 %. */
    public void show(Context context, int id, String name) {
        // The application context is kept instead of the caller's, so no activity is held by this
        // object.
        this.context = context.getApplicationContext();
        NotificationManagerCompat manager = NotificationManagerCompat.from(this.context);
        // Creating a channel with an id that already exists doesn't add a second one, so this runs
        // on every show.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_LOW).setName(this.context.getString(R.string.app_name)).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(name)
                .setContentText("0%")
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        builders.put(id, builder);
        manager.notify(id, builder.build());
    }

    /** Moves a shown task's bar to percent; a task not shown (or cancelled) is ignored. */
    public void updateProgress(int id, int percent) {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder == null) return;
        builder.setProgress(100, percent, false).setContentText(percent + "%");
        NotificationManagerCompat.from(getContext()).notify(id, builder.build());
    }

    /** Removes a task's notification. */
    public void cancel(int id) {
        builders.remove(id);
        NotificationManagerCompat.from(getContext()).cancel(id);
    }

    private Context getContext() {
        return context != null ? context : GameMapApp.getContext();
    }
}
