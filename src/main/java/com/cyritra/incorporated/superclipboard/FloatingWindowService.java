/*
 * Runs a floating overlay window that lists saved clipboard entries and notes from the Room
 * database and lets the user copy, share, lock, move and delete them. New clipboard text enters
 * through processNewClipboardItem, either from the direct clipboard listener below Android 10 or
 * from a local ACTION_NEW_CLIPBOARD_ITEM broadcast. It is then passed to the main thread and
 * written on a single background executor that runs every database change in order. Database
 * writes reach the screen through the DAOs' LiveData queries, which refill capturedItems and
 * capturedNotes, lists the two adapters share by reference. onCreate builds the window, minimizing
 * removes it in favour of BubbleService, and a later onStartCommand rebuilds it, while the shared
 * running flag in ServiceStateUtil gates start-up and capture and onDestroy clears it.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own LifecycleOwner so LiveData observers are tied to the service's lifetime. It also
 * listens to both adapters and to preference changes.
 */
public class FloatingWindowService extends Service implements
        ClipboardItemAdapter.OnItemActionListener,
        NoteAdapter.OnNoteActionListener,
        NoteAdapter.OnSelectionModeChangedListener,
        ClipboardItemAdapter.OnSelectionModeChangedListener,
        LifecycleOwner,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "FloatingWindowService";

    /**
     * Root of the overlay. It is set to null while minimized, which tells onStartCommand to
     * rebuild the window and keeps onDestroy from removing it again.
     */
    View mFloatingView;
    /**
     * Kept as a field because updateViewLayoutFlags edits these flags and re-applies them to the
     * attached window.
     */
    WindowManager.LayoutParams mFloatingViewParams;
    WindowManager mWindowManager;
    RecyclerView mRecyclerView;
    RecyclerView mNoteRecyclerView;
    TabLayout mTabLayout;

    ClipboardItemAdapter mAdapter;
    NoteAdapter mNoteAdapter;
    /**
     * Shared by reference with mAdapter. The observer replaces its contents in place on the main
     * thread, so the adapter's reference stays valid.
     */
    List<FloatingClipboardItem> capturedItems = new ArrayList<>();
    /**
     * Shared by reference with mNoteAdapter and refilled in place the same way.
     */
    List<NoteEntry> capturedNotes = new ArrayList<>();

    private ClipboardManager mClipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener;

    private String lastProcessedClip = null;
    private long lastProcessedTime = 0;
    /**
     * Single thread, so every DAO call queued here runs in submission order. onMoveClick relies on
     * this to insert the note before removing the clipboard row.
     */
    private ExecutorService executorService;

    private AppDatabase db;
    private ClipboardDao clipboardDao;
    private NoteDao noteDao;

    private LifecycleRegistry lifecycleRegistry;

    private EditText mNoteContent;

    public static final String ACTION_NEW_CLIPBOARD_ITEM = "com.cyritra.incorporated.superclipboardfloating.NEW_CLIPBOARD_ITEM";

    /**
     * Clears the running flag first so handleClipboardText and later start commands treat the
     * service as off, then drops the foreground notification and stops.
     */
    private BroadcastReceiver mStopServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.cyritra.incorporated.superclipboard.STOP_FLOATING_WINDOW_SERVICE".equals(intent.getAction())) {
                Log.d(TAG, "Received explicit shutdown broadcast from 'Stop all services'.");
                ServiceStateUtil.setClipboardServiceRunning(FloatingWindowService.this, false);
                stopForeground(true);
                stopSelf();
            }
        }
    };

    /**
     * Extras are content and type, with type falling back to 0 (plain text) when absent. Missing
     * or empty content is dropped before any work is queued.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_NEW_CLIPBOARD_ITEM.equals(intent.getAction())) {
                String content = intent.getStringExtra("content");
                int type = intent.getIntExtra("type", 0);

                if (content != null && !content.isEmpty()) {
                    processNewClipboardItem(content, type);
                }
            }
        }
    };

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "FloatingWindowService onCreate");

        // The state stays CREATED until onStartCommand moves it to STARTED, and the LiveData
        // observers registered below deliver nothing until then.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        NotificationHelper.createNotificationChannel(this);
        // Runs before any view work so the service enters the foreground with its notification
        // early, when the preference allows it.
        updateNotificationVisibility();

        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Android 10 and later limit clipboard reads to the foreground app or default input
        // method, so direct listening is done only on older versions. Newer ones depend on the
        // local broadcast receiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mClipChangedListener = () -> {
                if (mClipboardManager.hasPrimaryClip()) {
                    ClipData clip = mClipboardManager.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0) {
                        CharSequence text = clip.getItemAt(0).getText();
                        if (text != null) {
                            // Trimming happens before the link test and before storage, so
                            // whitespace-only clips are skipped and surrounding spaces are never
                            // saved.
                            String clipboardText = text.toString().trim();
                            if (!clipboardText.isEmpty()) {
                                // 1 = link, 0 = plain text
                                int type = clipboardText.matches("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]") ?
                                        1 :
                                        0;
                                processNewClipboardItem(clipboardText, type);
                            }
                        }
                    }
                }
            };
        } else {
            // No-op listener on Android 10 and above
            mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {}
            };
        }

        // onDestroy removes this same listener instance.
        mClipboardManager.addPrimaryClipChangedListener(mClipChangedListener);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregistered in onDestroy. It drives the note adapter's format updates and the
        // notification toggle.
        prefs.registerOnSharedPreferenceChangeListener(this);

        db = AppDatabase.getDatabase(getApplicationContext());
        clipboardDao = db.clipboardDao();
        noteDao = db.noteDao();

        executorService = Executors.newSingleThreadExecutor();

        // Each emission replaces the whole note list and triggers a full rebind, with the copy
        // deferred to a later main-thread message. Emissions start once the lifecycle reaches
        // STARTED and stop at DESTROYED.
        noteDao.getAllNotes().observe(this, notes -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                capturedNotes.clear();
                capturedNotes.addAll(notes);
                if (mNoteAdapter != null) {
                    mNoteAdapter.notifyDataSetChanged();
                }
            });
        });

        // Rows are wrapped in new FloatingClipboardItem objects, so flags set on shown items, such
        // as a lock change from updateClipboardLockState, are replaced by database values on the
        // next emission.
        clipboardDao.getAllClipboardEntries().observe(this, entries -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                capturedItems.clear();
                for (ClipboardEntry entry : entries) {
                    capturedItems.add(new FloatingClipboardItem(entry));
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        });

        // Inflated through the theme chosen in preferences. A later theme change does not restyle
        // this view, because onSharedPreferenceChanged only logs it.
        LayoutInflater inflater = LayoutInflater.from(getThemedContext());
        mFloatingView = inflater.inflate(R.layout.floating_window_layout, null);

        // Creates an overlay window sized to its content. With FLAG_NOT_FOCUSABLE and
        // FLAG_NOT_TOUCH_MODAL, keys and outside touches pass to apps behind it, and
        // updateViewLayoutFlags clears these while items are selected. Adding a
        // TYPE_APPLICATION_OVERLAY window needs the draw-over-other-apps permission.
        mFloatingViewParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT
        );
        // Anchored to the top-left corner: x = 0 and y = 100 place it at the left edge, 100 px
        // below the top.
        mFloatingViewParams.gravity = Gravity.TOP | Gravity.LEFT;
        mFloatingViewParams.x = 0;
        mFloatingViewParams.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, mFloatingViewParams);
        Log.d(TAG, "Floating window view added to WindowManager.");

        mRecyclerView = mFloatingView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ClipboardItemAdapter(capturedItems, this, this, this);
        mRecyclerView.setAdapter(mAdapter);

        mNoteRecyclerView = mFloatingView.findViewById(R.id.noteRecyclerView);
        mNoteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNoteAdapter = new NoteAdapter(capturedNotes, this, this, false, this);
        mNoteRecyclerView.setAdapter(mNoteAdapter);

        mTabLayout = mFloatingView.findViewById(R.id.tabLayout);
        Log.d(TAG, "mTabLayout after findViewById in onCreate: " + (mTabLayout != null ? "not null" : "null"));
        mTabLayout.addOnTabSelectedListener(new TabSelectionListener(this));

        // Posted so the bold styling runs after onCreate returns rather than inline. The tab
        // strip's child views must exist for the lookup to succeed.
        new Handler(Looper.getMainLooper()).post(() -> applyInitialTabStyleOnStart());

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_NEW_CLIPBOARD_ITEM));

        // Registered on the service context rather than LocalBroadcastManager, so onDestroy
        // removes it with unregisterReceiver. On API 33 and above registration goes through
        // ReceiverCompat.
        IntentFilter filter = new IntentFilter("com.cyritra.incorporated.superclipboard.STOP_FLOATING_WINDOW_SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverCompat.ReceiverRegistrar.registerReceiver(this, mStopServiceReceiver, filter);
        } else {
            registerReceiver(mStopServiceReceiver, filter);
        }

        ImageView btnStop = mFloatingView.findViewById(R.id.btnStop);
        ImageView btnMinimize = mFloatingView.findViewById(R.id.btnMinimize);
        ImageView btnSettings = mFloatingView.findViewById(R.id.btnSettings);
        ImageView btnDelete = mFloatingView.findViewById(R.id.btnDelete);

        // In this first build the stop button stops every service through ServiceManager. The
        // window rebuilt in onStartCommand wires stop to stopSelf alone.
        btnStop.setOnClickListener(view -> stopAllServicesFromView(view));
        btnMinimize.setOnClickListener(view -> minimizeFloatingWindow(view));
        btnSettings.setOnClickListener(view -> openSettingsFromStart(view));
        btnDelete.setOnClickListener(view -> deleteSelectedItems(view));

        mFloatingView.setOnTouchListener(new DragTouchListener(this, 0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Moving to STARTED activates the LiveData observers from onCreate. Every start command,
        // including repeats, re-runs the notification check.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        updateNotificationVisibility();

        // Only proceed if the service is meant to be running
        if (!ServiceStateUtil.isClipboardServiceRunning(this)) {
            Log.d(TAG, "FloatingWindowService started but not meant to be running. Stopping self.");
            stopSelf();
            // With START_NOT_STICKY, here and below, the system does not recreate the service
            // after killing it, so a restart needs a new start command.
            return START_NOT_STICKY;
        }

        // mFloatingView is null only after a minimize removed the window. This block rebuilds the
        // same layout, parameters, adapters and buttons as onCreate and reuses the existing lists
        // and observers, so stored content shows at once.
        if (mFloatingView == null) {
            LayoutInflater inflater = LayoutInflater.from(getThemedContext());
            mFloatingView = inflater.inflate(R.layout.floating_window_layout, null);

            mFloatingViewParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSPARENT
            );
            mFloatingViewParams.gravity = Gravity.TOP | Gravity.LEFT;
            mFloatingViewParams.x = 0;
            mFloatingViewParams.y = 100;

            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.addView(mFloatingView, mFloatingViewParams);

            mRecyclerView = mFloatingView.findViewById(R.id.recyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new ClipboardItemAdapter(capturedItems, this, this, this);
            mRecyclerView.setAdapter(mAdapter);

            mNoteRecyclerView = mFloatingView.findViewById(R.id.noteRecyclerView);
            mNoteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mNoteAdapter = new NoteAdapter(capturedNotes, this, this, false, this);
            mNoteRecyclerView.setAdapter(mNoteAdapter);

            mTabLayout = mFloatingView.findViewById(R.id.tabLayout);
            Log.d(TAG, "mTabLayout after findViewById in onStartCommand: " + (mTabLayout != null ? "not null" : "null"));
            mTabLayout.addOnTabSelectedListener(new TabSelectionListener(this));

            new Handler(Looper.getMainLooper()).post(() -> applyInitialTabStyle());

            ImageView btnStop = mFloatingView.findViewById(R.id.btnStop);
            ImageView btnMinimize = mFloatingView.findViewById(R.id.btnMinimize);
            ImageView btnSettings = mFloatingView.findViewById(R.id.btnSettings);
            ImageView btnDelete = mFloatingView.findViewById(R.id.btnDelete);

            btnStop.setOnClickListener(view -> stopSelfFromView(view));
            btnMinimize.setOnClickListener(view -> minimizeFloatingWindow(view));
            btnSettings.setOnClickListener(view -> openSettingsFromStart(view));
            btnDelete.setOnClickListener(view -> deleteSelectedItems(view));

            mFloatingView.setOnTouchListener(new DragTouchListener(this, 1));
        }

        return START_NOT_STICKY;
    }

    /**
     * With the preference off, stopForeground(true) drops foreground state and removes the
     * notification while the service keeps running. Switching it back on calls startForeground
     * again with the same NOTIFICATION_ID.
     */
    private void updateNotificationVisibility() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showNotification = prefs.getBoolean("notification_show", true);

        if (showNotification) {
            Notification notification = NotificationHelper.createNotification(this);
            startForeground(NotificationHelper.NOTIFICATION_ID, notification);
        } else {
            // If notification preference is off, stop foreground without removing the service
            stopForeground(true);
        }
    }

    /**
     * Maps the theme_color preference to a style. "blue", a missing preference and any unknown
     * value all give Theme_SuperClipboard.
     */
    private Context getThemedContext()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String selectedTheme = prefs.getString("theme_color", "blue");

        int themeResId;
        switch (selectedTheme) {
            case "red": themeResId = R.style.AppTheme_Red; break;
            case "gray": themeResId = R.style.AppTheme_Gray; break;
            case "blue": themeResId = R.style.Theme_SuperClipboard; break;
            case "green": themeResId = R.style.AppTheme_Green; break;
            case "orange": themeResId = R.style.AppTheme_Orange; break;
            case "pink": themeResId = R.style.AppTheme_Pink; break;
            case "violet": themeResId = R.style.AppTheme_Violet; break;
            default: themeResId = R.style.Theme_SuperClipboard;
        }

        return new ContextThemeWrapper(this, themeResId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy called");
        // DESTROYED makes LiveData drop the observers registered in onCreate.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);

        if (mFloatingView != null) {
            // Skipped when minimized, since the window was already removed then.
            mWindowManager.removeView(mFloatingView);
        }

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mBroadcastReceiver);

        unregisterReceiver(mStopServiceReceiver);

        if (mClipboardManager != null && mClipChangedListener != null) {
            mClipboardManager.removePrimaryClipChangedListener(mClipChangedListener);
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        // Clears the running flag whatever stopped the service, then removes the notification and
        // stops BubbleService so no bubble outlives the service.
        ServiceStateUtil.setClipboardServiceRunning(this, false);
        stopForeground(true);
        NotificationHelper.dismissNotification(this);

        Intent stopBubbleIntent = new Intent(this, BubbleService.class);
        stopService(stopBubbleIntent);

        if (executorService != null) {
            // shutdown lets queued DAO tasks finish but accepts no new ones.
            executorService.shutdown();
        }
    }

    /**
     * Called only from processNewClipboardItem, so it runs on the main thread. While the running
     * flag is off, input is dropped. Otherwise the work is queued: a row with the same content is
     * refreshed (time, title and type), keeping its lock and deletion time, while new text gets a
     * fresh row.
     */
    private void handleClipboardText(final String text, final int type) {
        Log.d(TAG, "Processing new clipboard item (Type: " + type + ")");

        if (!ServiceStateUtil.isClipboardServiceRunning(this)) {
            Log.d(TAG, "FloatingWindowService received item but services are stopped. Ignoring.");
            return;
        }

        executorService.execute(() -> {
            // Expired, unlocked entries go before a clip is recorded
            clipboardDao.deleteExpiredItems(System.currentTimeMillis());
            // The lookup runs after the expiry purge, so text whose row just expired is inserted
            // as new and gets a fresh deletion time.
            ClipboardEntry existingEntry = clipboardDao.getClipboardEntryByContent(text);
            long currentTime = new Date().getTime();
            // The entry title is day, full month name, year, then 12-hour time with an AM/PM
            // marker, in the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy | hh:mm a", Locale.getDefault());
            String formattedDate = sdf.format(new Date(currentTime));

            if (existingEntry != null) {
                existingEntry.setTimestamp(currentTime);
                existingEntry.setTitle(formattedDate);
                existingEntry.setType(type);
                clipboardDao.update(existingEntry);
                Log.d(TAG, "Updated existing clipboard item");
            } else {
                ClipboardEntry newEntry = new ClipboardEntry(formattedDate, text, currentTime, type, false, null);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String autoDeletePref = prefs.getString("auto_delete", "never");
                // Read at insert time only, so changing auto_delete later does not alter deletion
                // times already stored. Null comes back for "never" or an unknown value.
                Long deletionTimestamp = calculateDeletionTimestamp(autoDeletePref);
                newEntry.setDeletionTimestamp(deletionTimestamp);
                clipboardDao.insert(newEntry);
                Log.d(TAG, "Inserted new clipboard item");
            }
        });
    }

    /**
     * Returns now plus the chosen span in milliseconds, or null for "never" and any unrecognised
     * value. For example, "1_day" gives now + 86,400,000. "1_month" counts 30 days, 2,592,000,000
     * ms, which is past int range, so the products end in long arithmetic.
     */
    private Long calculateDeletionTimestamp(String autoDeletePref) {
        long currentTime = System.currentTimeMillis();
        long duration = 0;

        switch (autoDeletePref) {
            case "10_minutes":
                duration = 10 * 60 * 1000L;
                break;
            case "1_day":
                duration = 24 * 60 * 60 * 1000L;
                break;
            case "1_week":
                duration = 7 * 24 * 60 * 60 * 1000L;
                break;
            case "1_month":
                duration = 30L * 24 * 60 * 60 * 1000L;
                break;
            case "1_year":
                duration = 365L * 24 * 60 * 60 * 1000L;
                break;
            case "never":
            default:
                return null;
        }
        return currentTime + duration;
    }

    /**
     * Deletes by content rather than by id, removing every row with this text. The list updates
     * through the LiveData observer, and the toast shows before the background delete has run.
     */
    @Override
    public void onDeleteClick(FloatingClipboardItem item, int position) {
        if (item.isLocked()) {
            Toast.makeText(this, "Locked items cannot be deleted.", Toast.LENGTH_SHORT).show();
            return;
        }

        executorService.execute(() -> clipboardDao.deleteByContent(item.getContent()));
        Toast.makeText(this, "Item deleted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLockClick(FloatingClipboardItem item, int position) {
        // Reads the row fresh by id and flips its stored lock state, so the toggle follows the
        // database rather than the possibly stale item. A missing row is left alone.
        executorService.execute(() -> {
            ClipboardEntry entry = clipboardDao.getClipboardEntryById(item.getId());
            if (entry != null) {
                boolean newLockedState = !entry.isLocked();
                entry.setLocked(newLockedState);
                clipboardDao.update(entry);

                // Screen changes must happen on the main thread, so the new state goes back there
                // with the item and its position.
                new Handler(Looper.getMainLooper()).post(new FragmentItemRunnable(this, item, newLockedState, position, 1));
            }
        });
    }

    /**
     * Main-thread only: sets the shown item's flag and rebinds that row. position must still point
     * at this item, since the observer may have refilled the list in between.
     */
    static void updateClipboardLockState(FloatingWindowService service, FloatingClipboardItem item, boolean newLockedState, int position) {
        item.setLocked(newLockedState);
        service.mAdapter.notifyItemChanged(position);
        Toast.makeText(service, "Item " + (newLockedState ? "locked" : "unlocked") + ".", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCopyClick(FloatingClipboardItem item, int position) {
        // Below Android 10, setting the primary clip also fires mClipChangedListener, so the
        // copied text is recorded again and its row's timestamp refreshed.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Copied Text", item.getContent());
            clipboard.setPrimaryClip(clip);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showMessage = prefs.getBoolean("message_on_copy", true);
            if (showMessage) {
                Toast.makeText(FloatingWindowService.this, "Copied: " + item.getContent(), Toast.LENGTH_SHORT).show();
            }

            boolean vibrateOnCopy = prefs.getBoolean("vibrate_on_copy", false);
            if (vibrateOnCopy) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (v != null && v.hasVibrator()) {
                    v.vibrate(100);
                }
            }

            // "minimize" removes the window and starts the bubble, the same as
            // minimizeFloatingWindow. "close" clears the running flag and stops the service.
            // "do_nothing" or any other value leaves the window open.
            String action = prefs.getString("when_copied_action", "do_nothing");

            if ("minimize".equals(action)) {
                if (mFloatingView != null) {
                    mWindowManager.removeView(mFloatingView);
                    mFloatingView = null;
                }
                Intent bubbleIntent = new Intent(this, BubbleService.class);
                startService(bubbleIntent);
                Toast.makeText(this, "Minimized to bubble", Toast.LENGTH_SHORT).show();
            } else if ("close".equals(action)) { // Explicitly handle close
                ServiceStateUtil.setClipboardServiceRunning(this, false);
                stopSelf();
            }
        }
    }

    @Override
    public void onMoveClick(FloatingClipboardItem item, int position) {
        // The note title uses the clipboard item's own capture time, not the move time, in the
        // same format handleClipboardText uses.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy | hh:mm a", Locale.getDefault());
        String noteTitle = sdf.format(new Date(item.getTimestamp()));

        NoteEntry noteEntry = new NoteEntry(noteTitle, item.getContent(), item.getTimestamp(), item.isLocked());

        // Insert and delete run in one task on the single executor, so the note exists before the
        // clipboard row with the same content goes. The lock state carries over to the note.
        executorService.execute(() -> {
            noteDao.insert(noteEntry);
            clipboardDao.deleteByContent(item.getContent());

            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(FloatingWindowService.this, "Moved to Notes: " + noteTitle, Toast.LENGTH_SHORT).show();
            });
        });
    }

    @Override
    public void onShareClick(FloatingClipboardItem item, int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, item.getContent());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
        Toast.makeText(FloatingWindowService.this, "Share clicked", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLockClick(NoteEntry item) {
        executorService.execute(() -> {
            // Toggles from the stored value, then on the main thread patches the first shown note
            // with the same id. If the observer has replaced the list and no id matches, nothing
            // is rebound, but the toast still appears.
            NoteEntry entry = noteDao.getNoteById(item.getId());
            if (entry != null) {
                boolean newLockedState = !entry.isLocked();
                entry.setLocked(newLockedState);
                noteDao.update(entry);

                new Handler(Looper.getMainLooper()).post(() -> {
                    for (int i = 0; i < capturedNotes.size(); i++) {
                        if (capturedNotes.get(i).getId() == item.getId()) {
                            capturedNotes.get(i).setLocked(newLockedState);
                            mNoteAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    Toast.makeText(FloatingWindowService.this, "Note " + (newLockedState ? "locked" : "unlocked") + ".", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    @Override
    public void onDeleteClick(NoteEntry item) {
        // Locked notes are refused before any work is queued. The list refreshes through the note
        // LiveData once the delete runs.
        if (item.isLocked()) {
            Toast.makeText(this, "Locked notes cannot be deleted.", Toast.LENGTH_SHORT).show();
            return;
        }

        executorService.execute(() -> noteDao.delete(item));
        Toast.makeText(FloatingWindowService.this, "Note Deleted: " + item.getTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCopyClick(NoteEntry item) {
        // Unlike the clipboard variant, copying a note never minimizes or closes the window. Below
        // Android 10 the copy still fires mClipChangedListener, so the note text is also saved as
        // a clipboard entry.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Copied Note", item.getContent());
            clipboard.setPrimaryClip(clip);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showMessage = prefs.getBoolean("message_on_copy", true);
            if (showMessage) {
                Toast.makeText(FloatingWindowService.this, "Note Copied: " + item.getTitle(), Toast.LENGTH_SHORT).show();
            }

            boolean vibrateOnCopy = prefs.getBoolean("vibrate_on_copy", false);
            if (vibrateOnCopy) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (v != null && v.hasVibrator()) {
                    v.vibrate(100);
                }
            }
        }
    }

    @Override
    public void onMoveClick(NoteEntry item) {
        Toast.makeText(this, "Note Move clicked (not implemented): " + item.getTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareClick(NoteEntry item) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the title, a blank line, then the content.
        shareIntent.putExtra(Intent.EXTRA_TEXT, item.getTitle() + "\n\n" + item.getContent());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
        Toast.makeText(this, "Note Shared: " + item.getTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEditClick(NoteEntry item) {
        if (item.isLocked()) {
            Toast.makeText(this, "Locked notes cannot be edited.", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "Note Edit clicked (not implemented): " + item.getTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSelectionModeChanged(boolean isInActionMode) {
        Log.d(TAG, "Selection mode changed: " + isInActionMode);
        ImageView btnDelete = mFloatingView.findViewById(R.id.btnDelete);

        if (btnDelete != null) {
            btnDelete.setVisibility(isInActionMode ? View.VISIBLE : View.GONE);
        }

        updateViewLayoutFlags(isInActionMode);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        Log.d(TAG, "Selection changed in NoteAdapter. Selected items: " + selectedCount);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Title and timestamp format changes go to the note adapter at once. The defaults here
        // apply when the other key has no stored value.
        if ((key.equals("title_format") || key.equals("timestamp_format")) && mNoteAdapter != null) {
            String titleFormat = sharedPreferences.getString("title_format", "date_format");
            String timestampFormat = sharedPreferences.getString("timestamp_format", "relative");
            mNoteAdapter.updatePreferences(titleFormat, timestampFormat);
        }
        // Theme changes are only logged, so the view keeps its old theme until a minimize and
        // start command rebuild it.
        if (key.equals("theme_color")) {
            Log.d(TAG, "Theme color changed. Consider restarting FloatingWindowService for full effect.");
        } else if (key.equals("notification_show")) {
            updateNotificationVisibility();
        }
    }

    /**
     * Bolds the first tab's label by walking TabLayout's view tree: the first child holds one view
     * per tab, and child 1 of that tab view is cast to TextView. A mismatch in that tree, such as
     * a failed cast or a null child, is caught and only logged.
     */
    private void applyInitialTabStyleOnStart() {
        try {
            TabLayout.Tab initialTab = mTabLayout.getTabAt(0);
            if (initialTab != null) {
                ViewGroup tabLayout = (ViewGroup) mTabLayout.getChildAt(0);
                View      tabView   = tabLayout.getChildAt(initialTab.getPosition());
                TextView  tabText   = (TextView) ((ViewGroup) tabView).getChildAt(1);
                tabText.setTypeface(null, Typeface.BOLD);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to set initial tab text style", e);
        }
    }

    /**
     * Same lookup as applyInitialTabStyleOnStart, posted when onStartCommand rebuilds the window.
     */
    private void applyInitialTabStyle() {
        try {
            TabLayout.Tab initialTab = mTabLayout.getTabAt(0);
            if (initialTab != null) {
                ViewGroup tabLayout = (ViewGroup) mTabLayout.getChildAt(0);
                View      tabView   = tabLayout.getChildAt(initialTab.getPosition());
                TextView  tabText   = (TextView) ((ViewGroup) tabView).getChildAt(1);
                tabText.setTypeface(null, Typeface.BOLD);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to set initial tab text style", e);
        }
    }

    /**
     * true clears FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCH_MODAL and FLAG_WATCH_OUTSIDE_TOUCH, so the
     * overlay can take focus and holds touches. false sets all three back, matching the flags the
     * window is created with. Nothing happens while minimized.
     */
    private void updateViewLayoutFlags(boolean shouldBeFocusable) {
        if (mFloatingView == null) {
            return;
        }

        if (shouldBeFocusable) {
            mFloatingViewParams.flags &=
                    ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mFloatingViewParams.flags &=
                    ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mFloatingViewParams.flags &=
                    ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } else {
            mFloatingViewParams.flags |=
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mFloatingViewParams.flags |=
                    (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mFloatingViewParams.flags |=
                    (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        // Edits to the params take effect only once re-applied to the attached view.
        mWindowManager.updateViewLayout(mFloatingView, mFloatingViewParams);
    }

    private void stopAllServicesFromView(View view) {
        ServiceManager.stopAllServices(this);
    }

    // Deletes the unlocked selected entries of the active tab (0 = clipboard, 1 = notes)
    private void deleteSelectedItems(View view) {
        int selectedTab = mTabLayout.getSelectedTabPosition();
        if (selectedTab == 0) {
            List<FloatingClipboardItem> selectedItems = mAdapter.getSelectedItems();
            List<Long> idsToDelete = new ArrayList<>();
            // Locked items are skipped silently when others can go. For example, 3 selected with 1
            // locked deletes 2 and reports "2 clipboard items deleted.", while all 3 locked gives
            // the locked-items message.
            for (FloatingClipboardItem item : selectedItems) {
                if (!item.isLocked()) {
                    idsToDelete.add(item.getId());
                }
            }
            if (!idsToDelete.isEmpty()) {
                executorService.execute(() -> {
                    clipboardDao.deleteByIds(idsToDelete);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Log.d(TAG, "Deleted " + idsToDelete.size() + " clipboard items.");
                        Toast.makeText(FloatingWindowService.this, idsToDelete.size() + " clipboard items deleted.", Toast.LENGTH_SHORT).show();
                    });
                });
            } else if (!selectedItems.isEmpty() && idsToDelete.isEmpty()) {
                Log.d(TAG, "Attempted to delete " + selectedItems.size() + " clipboard items, all were locked.");
                Toast.makeText(this, "Cannot delete locked clipboard items.", Toast.LENGTH_SHORT).show();
            } else if (selectedItems.isEmpty()) {
                Log.d(TAG, "No clipboard items selected for deletion.");
                Toast.makeText(this, "No clipboard items selected.", Toast.LENGTH_SHORT).show();
            }
            // Selection is cleared in every outcome, including when nothing was deleted.
            mAdapter.clearSelections();
        } else if (selectedTab == 1) {
            List<NoteEntry> selectedNotes = mNoteAdapter.getSelectedItems();
            List<Long> idsToDelete = new ArrayList<>();
            for (NoteEntry note : selectedNotes) {
                if (!note.isLocked()) {
                    idsToDelete.add(note.getId());
                }
            }
            // Notes follow the same rule: locked ones are skipped, and the rest are deleted by id
            // in one queued task.
            if (!idsToDelete.isEmpty()) {
                executorService.execute(() -> {
                    noteDao.deleteByIds(idsToDelete);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Log.d(TAG, "Deleted " + idsToDelete.size() + " notes.");
                        Toast.makeText(FloatingWindowService.this, idsToDelete.size() + " notes deleted.", Toast.LENGTH_SHORT).show();
                    });
                });
            } else if (!selectedNotes.isEmpty() && idsToDelete.isEmpty()) {
                Log.d(TAG, "Attempted to delete " + selectedNotes.size() + " notes, all were locked.");
                Toast.makeText(this, "Cannot delete locked notes.", Toast.LENGTH_SHORT).show();
            } else if (selectedNotes.isEmpty()) {
                Log.d(TAG, "No notes selected for deletion.");
                Toast.makeText(this, "No notes selected.", Toast.LENGTH_SHORT).show();
            }
            // Any tab position other than 0 or 1 does nothing and leaves selections as they are.
            mNoteAdapter.clearSelections();
        }
    }

    /**
     * Empties only the screen list. Database rows remain, so the next clipboard LiveData emission
     * refills it.
     */
    private void clearAllCaptured(View view) {
        capturedItems.clear();
        mAdapter.notifyDataSetChanged();
        Toast.makeText(this, "All items deleted", Toast.LENGTH_SHORT).show();
    }

    private void openSettingsFromStart(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(this, "Opening Settings", Toast.LENGTH_SHORT).show();
    }

    /**
     * Nulling mFloatingView lets onStartCommand rebuild the window and keeps onDestroy from
     * removing it twice. The service and its observers stay alive while the bubble shows.
     */
    private void minimizeFloatingWindow(View view) {
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
            mFloatingView = null;
        }

        Intent bubbleIntent = new Intent(this, BubbleService.class);
        startService(bubbleIntent);
        Toast.makeText(this, "Minimized to bubble", Toast.LENGTH_SHORT).show();
    }

    private void stopSelfFromView(View view) {
        stopSelf();
    }

    /**
     * Entry point for captured text from the clipboard listener and the broadcast receiver.
     * Posting to the main looper makes handleClipboardText run on the main thread whatever thread
     * calls this, and null or empty text is dropped first.
     */
    final void processNewClipboardItem(final String text, final int type) {
        if (text == null || text.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> handleClipboardText(text, type));
    }
}
