/*
 * Builds the settings screen from app_preferences and locks seven preferences unless
 * PremiumStatusUtil reports a premium user. Locked items get a marker summary and an icon after
 * their title, and opening or clicking them shows PremiumFeatureInfoDialogFragment instead. That
 * dialog reports purchases back through onPremiumStatusChanged, which rebuilds the screen. For
 * premium users, export and import open the system document picker. onActivityResult routes the
 * picked uri by request code: export hands the uri to a single-thread worker, and import first
 * reads the file and then hands its text to the worker. The file and database work runs in
 * writeExport and importFromBuilder, reached through the static call* methods, and each result
 * toast is posted back to the UI thread.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.FragmentRunnable;

public class SettingsFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceClickListener,
        PremiumFeatureInfoDialogFragment.OnPremiumStatusChangedListener {

    /**
     * These codes tell the two document picker results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_EXPORT_DATABASE = 1;
    private static final int REQUEST_CODE_IMPORT_DATABASE = 2;

    /**
     * Summary text for locked preferences. When the user is premium, a summary equal to this text
     * is treated as left over from a locked build and cleared.
     */
    private static final String PREMIUM_SUMMARY = "Premium feature: Purchase Pro to unlock";

    // Export and import run on a worker with the application context, which stays when the user
    // leaves the screen
    private Context appContext;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing intent is reported the same way for both flows, before
        // the request code is looked at.
        if (resultCode != Activity.RESULT_OK || data == null) {
            Toast.makeText(getContext(), "Operation cancelled.", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            Toast.makeText(getContext(), "Failed to get file URI.", Toast.LENGTH_SHORT).show();
            return;
        }
        // An OK result with any other request code is ignored without a message.
        if (requestCode == REQUEST_CODE_EXPORT_DATABASE) {
            performExport(uri);
        } else if (requestCode == REQUEST_CODE_IMPORT_DATABASE) {
            performImport(uri);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.app_preferences, rootKey);
        ListPreference whenCopiedPref = (ListPreference) findPreference("when_copied_action");
        ListPreference titleFormatPref = (ListPreference) findPreference("title_format");
        ListPreference timestampFormatPref = (ListPreference) findPreference("timestamp_format");
        ListPreference autoDeletePref = (ListPreference) findPreference("auto_delete");
        ListPreference themeColorPref = (ListPreference) findPreference("theme_color");
        Preference importDatabasePref = findPreference("import_database");
        Preference exportDatabasePref = findPreference("export_database");
        // Premium status is read once for the whole build; onPremiumStatusChanged calls this
        // method again to redo every preference.
        boolean isPremium = PremiumStatusUtil.isPremiumUser(requireContext());
        Log.d("SettingsFragment", "Is Premium User: " + isPremium);
        // The same seven keys are checked again in onDisplayPreferenceDialog, so adding a locked
        // feature means adding it to both lists.
        String[] premiumPrefs = new String[]{"when_copied_action", "title_format", "timestamp_format", "auto_delete", "theme_color", "import_database", "export_database"};
        String[] keys = premiumPrefs;
        int keyCount = premiumPrefs.length;

        for (int index = 0; index < keyCount; ++index) {
            String prefKey = keys[index];
            Preference preference = this.findPreference(prefKey);
            if (preference != null) {
                // Locked branch: mark the summary, drop the icon gutter, and wire import and
                // export so their clicks reach the premium check in onPreferenceClick.
                if (!isPremium) {
                    preference.setSummary("Premium feature: Purchase Pro to unlock");
                    preference.setIconSpaceReserved(false);

                    if ("import_database".equals(prefKey) || "export_database".equals(prefKey)) {
                        preference.setOnPreferenceClickListener(this);
                    }

                    Drawable premIcon = ContextCompat.getDrawable(this.requireContext(), R.drawable.prem);
                    if (premIcon != null) {
                        premIcon.setBounds(0, 0, premIcon.getIntrinsicWidth(), premIcon.getIntrinsicHeight());
                        // Two spaces are appended and the icon replaces only the last one. For
                        // example "Theme" becomes "Theme  " with length 7, the span covers index 6
                        // to 7, and one space remains as a gap before the icon.
                        String titleText = preference.getTitle() + "  ";
                        SpannableString spannable = new SpannableString(titleText);
                        ImageSpan imageSpan = new ImageSpan(premIcon, 0);
                        int start = spannable.length() - 1;
                        int end = spannable.length();
                        spannable.setSpan(imageSpan, start, end, 0);
                        preference.setTitle(spannable);
                    }
                } else {
                    // Unlocked branch: only a summary that still matches the marker is cleared.
                    // Titles are reset from string resources, which replaces any icon-bearing
                    // title left from an earlier locked build.
                    preference.setEnabled(true);

                    if (preference.getSummary() != null && preference.getSummary().equals("Premium feature: Purchase Pro to unlock")) {
                        preference.setSummary(null);
                    }

                    if (preference instanceof ListPreference) {
                        ListPreference listPreference = (ListPreference) preference;
                        if ("when_copied_action".equals(prefKey)) {
                            listPreference.setTitle(R.string.title_when_copied_action);
                        } else if ("title_format".equals(prefKey)) {
                            listPreference.setTitle(R.string.title_title_format);
                        } else if ("timestamp_format".equals(prefKey)) {
                            listPreference.setTitle(R.string.title_timestamp_format);
                        } else if ("auto_delete".equals(prefKey)) {
                            listPreference.setTitle(R.string.title_auto_delete);
                        } else if ("theme_color".equals(prefKey)) {
                            listPreference.setTitle(R.string.title_theme_color);
                        }
                    } else if ("import_database".equals(prefKey)) {
                        preference.setTitle(R.string.title_import_database);
                    } else if ("export_database".equals(prefKey)) {
                        preference.setTitle(R.string.title_export_database);
                    }
                }

                // Import and export always get this listener, in both branches, because their
                // action is started from onPreferenceClick and not from a dialog.
                if ("import_database".equals(prefKey) || "export_database".equals(prefKey)) {
                    preference.setOnPreferenceClickListener(this);
                }
            }
        }
    }

    /**
     * The framework calls this when a dialog preference such as a ListPreference is opened. For a
     * locked key and a non-premium user it shows the premium info dialog and returns before super,
     * so the list dialog never opens. Other keys, and premium users, break out of the loop and
     * reach super.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        String key = preference.getKey();
        String[] premiumPreferenceKeys = new String[]{"when_copied_action", "title_format", "timestamp_format", "auto_delete", "theme_color", "import_database", "export_database"};
        String[] keys = premiumPreferenceKeys;
        int keyCount = premiumPreferenceKeys.length;

        for (int index = 0; index < keyCount; ++index) {
            String k = keys[index];
            if (k.equals(key)) {
                boolean isPremium = PremiumStatusUtil.isPremiumUser(requireContext());
                if (!isPremium) {
                    // The name comes from the title text as displayed, so any spaces appended with
                    // the icon stay in it; only the " (Premium)" suffix is removed.
                    String featureName = preference.getTitle().toString().replace(" (Premium)", "");
                    String description = "Unlock the '" + featureName + "' feature and many more by purchasing Super Clipboard Pro.";
                    int featureIndex = -1;
                    // Key to index, then index to text. The index order differs from the key list,
                    // for example theme_color gives 2, which selects the theme colour description.
                    switch (key) {
                        case "when_copied_action":
                            featureIndex = 0;
                            break;
                        case "timestamp_format":
                            featureIndex = 1;
                            break;
                        case "theme_color":
                            featureIndex = 2;
                            break;
                        case "auto_delete":
                            featureIndex = 3;
                            break;
                        case "title_format":
                            featureIndex = 4;
                            break;
                        case "import_database":
                            featureIndex = 5;
                            break;
                        case "export_database":
                            featureIndex = 6;
                            break;
                    }

                    switch (featureIndex) {
                        case 0:
                            description = "Control what happens when you copy text, like minimizing the floating window or closing it. This is a premium feature.";
                            break;
                        case 1:
                            description = "Choose how timestamps are displayed for your copied items. This is a premium feature.";
                            break;
                        case 2:
                            description = "Personalize your app's look with a variety of theme colors. This is a premium feature.";
                            break;
                        case 3:
                            description = "Automatically delete old clipboard items after a set period. This is a premium feature.";
                            break;
                        case 4:
                            description = "Customize the format of titles for your copied items. This is a premium feature.";
                            break;
                        case 5:
                            description = "Import your clipboard data from a previously exported file. This is a premium feature.";
                            break;
                        case 6:
                            description = "Export your clipboard data to a file for backup or transfer. This is a premium feature.";
                    }

                    this.showPremiumFeatureInfoDialog(featureName, description);
                    return;
                }
                break;
            }
        }

        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Only the export and import keys are handled. Returning true consumes those clicks, and false
     * lets other preferences keep their default behaviour.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("export_database".equals(key)) {
            boolean isPremium = PremiumStatusUtil.isPremiumUser(requireContext());
            // The status is checked again at click time, so a purchase made after the screen was
            // built is honoured even before the rebuild.
            if (!isPremium) {
                String featureName = "Export Database";
                String description = "Export your clipboard data to a file for backup or transfer. This is a premium feature.";
                this.showPremiumFeatureInfoDialog(featureName, description);
            } else {
                this.exportDatabase();
            }

            return true;
        } else if ("import_database".equals(key)) {
            boolean isPremium = PremiumStatusUtil.isPremiumUser(requireContext());
            if (!isPremium) {
                String featureName = "Import Database";
                String description = "Import your clipboard data from a previously exported file. This is a premium feature.";
                this.showPremiumFeatureInfoDialog(featureName, description);
            } else {
                this.importDatabase();
            }

            return true;
        } else {
            return false;
        }
    }

    private void showPremiumFeatureInfoDialog(String featureName, String description) {
        PremiumFeatureInfoDialogFragment dialogFragment = PremiumFeatureInfoDialogFragment.newInstance(featureName, description);
        // Registering this fragment lets a purchase completed inside the dialog trigger a rebuild
        // of the locked preferences.
        dialogFragment.setOnPremiumStatusChangedListener(this);
        dialogFragment.show(this.getParentFragmentManager(), "PremiumFeatureInfoDialog");
    }

    @Override
    public void onPremiumStatusChanged(boolean isPremium) {
        // The screen is rebuilt by rerunning onCreatePreferences with the current root key.
        // Premium status is read again from PremiumStatusUtil inside that call, and the flag
        // passed here is not used.
        this.onCreatePreferences(this.getArguments(), this.getPreferenceScreen().getKey());
    }

    private void exportDatabase() {
        Log.d("SettingsFragment", "exportDatabase() called");
        // Asks the system picker for a new JSON document with a suggested name; the chosen uri
        // returns under REQUEST_CODE_EXPORT_DATABASE.
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/json");
        intent.putExtra("android.intent.extra.TITLE", "superclipboard_backup.json");
        this.startActivityForResult(intent, REQUEST_CODE_EXPORT_DATABASE);
        Log.d("SettingsFragment", "Intent for JSON export launched.");
    }

    private void importDatabase() {
        Log.d("SettingsFragment", "importDatabase() called");
        // Opens an existing document filtered to JSON; the uri returns under
        // REQUEST_CODE_IMPORT_DATABASE.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/json");
        this.startActivityForResult(intent, REQUEST_CODE_IMPORT_DATABASE);
        Log.d("SettingsFragment", "Intent for JSON import launched.");
    }

    private void performExport(Uri uri) {
        // A fragment detached from its activity has no context, so a picker result that arrives
        // then is dropped silently.
        if (this.getContext() == null) {
            return;
        }

        // Only the uri is captured here; the database read and the file write happen later on the
        // worker.
        runOnWorker(new FragmentRunnable(22, this, uri));
    }

    private void performImport(Uri uri) {
        if (this.getContext() == null) {
            return;
        }

        // Read the whole file on the calling thread, then parse and insert in the background
        StringBuilder jsonContent = new StringBuilder();
        // Lines are joined without their line breaks. JSON still parses, because breaks between
        // tokens are only whitespace. A read error shows a toast and no worker is started.
        try (InputStream inputStream = this.getContext().getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                jsonContent.append(line);
            }
        } catch (IOException e) {
            Log.e("SettingsFragment", "Error reading JSON file", e);
            Toast.makeText(this.getContext(), "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // The worker receives the full file text and does the parsing and inserts.
        runOnWorker(new FragmentRunnable(21, this, jsonContent));
    }

    // Keeps the application context for the task, then runs it on a worker that ends with it
    private void runOnWorker(Runnable task) {
        // The field must be set before execute, and the handoff to the executor makes that write
        // visible to the task. Each call creates its own executor, and shutdown lets the one
        // queued task finish before its thread ends.
        appContext = this.getContext().getApplicationContext();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }

    /**
     * Runs the export: it loads every clipboard entry and note through the DAO export queries and
     * writes one JSON object with "clipboard" and "notes" arrays. Clipboard items carry title,
     * content, timestamp, type and isLocked, and notes carry the same fields without type. These
     * key names must match the ones importFromBuilder reads.
     */
    private void writeExport(Uri uri) {
        AppDatabase database = AppDatabase.getDatabase(appContext);
        ClipboardDao clipboardDao = database.clipboardDao();
        NoteDao noteDao = database.noteDao();
        List<ClipboardEntry> clipboardEntries = clipboardDao.getAllEntriesForExport();
        List<NoteEntry> noteEntries = noteDao.getAllNotesForExport();
        try {
            JSONObject rootObject = new JSONObject();
            JSONArray clipboardArray = new JSONArray();
            Iterator<ClipboardEntry> clipboardIterator = clipboardEntries.iterator();

            while (clipboardIterator.hasNext()) {
                ClipboardEntry entry = clipboardIterator.next();
                JSONObject entryObject = new JSONObject();
                entryObject.put("title", entry.getTitle());
                entryObject.put("content", entry.getContent());
                entryObject.put("timestamp", entry.getTimestamp());
                entryObject.put("type", entry.getType());
                entryObject.put("isLocked", entry.isLocked());
                clipboardArray.put(entryObject);
            }

            rootObject.put("clipboard", clipboardArray);
            JSONArray notesArray = new JSONArray();
            Iterator<NoteEntry> noteIterator = noteEntries.iterator();

            while (noteIterator.hasNext()) {
                NoteEntry entry = noteIterator.next();
                JSONObject entryObject = new JSONObject();
                entryObject.put("title", entry.getTitle());
                entryObject.put("content", entry.getContent());
                entryObject.put("timestamp", entry.getTimestamp());
                entryObject.put("isLocked", entry.isLocked());
                notesArray.put(entryObject);
            }

            rootObject.put("notes", notesArray);

            // Both streams are closed by try-with-resources before the success toast is posted.
            try (OutputStream outputStream = appContext.getContentResolver().openOutputStream(uri); OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
                // toString(4) pretty-prints the JSON with four-space indentation.
                writer.write(rootObject.toString(4));
            }

            // The fragment may have been detached while the worker ran; the file is still written,
            // but no toast is shown.
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new SettingsRunnable(this, 0));
            }
        } catch (JSONException | IOException e) {
            Log.e("SettingsFragment", "Error during JSON export", e);
            if (this.getActivity() != null) {
                // JSON or write errors are handed back to the UI thread as FragmentRunnable kind
                // 20 together with the exception.
                this.getActivity().runOnUiThread(new FragmentRunnable(20, this, e));
            }
        }

    }

    /**
     * Parses the whole backup text, then inserts each clipboard item and note through its DAO, one
     * call per entry, while counting them. For example, a file with two clipboard items and no
     * "notes" key ends with the toast "Merged 2 clips and 0 notes."
     */
    private void importFromBuilder(StringBuilder jsonContent) {
        try {
            JSONObject rootObject = new JSONObject(jsonContent.toString());

            AppDatabase database = AppDatabase.getDatabase(appContext);
            ClipboardDao clipboardDao = database.clipboardDao();
            NoteDao noteDao = database.noteDao();

            int clipsImported = 0;
            // A missing section is skipped and its count stays 0. A missing field or wrong type in
            // any entry throws JSONException and stops the import, and rows already inserted are
            // not removed here.
            if (rootObject.has("clipboard")) {
                JSONArray clipboardArray = rootObject.getJSONArray("clipboard");
                for (int i = 0; i < clipboardArray.length(); i++) {
                    JSONObject entryObject = clipboardArray.getJSONObject(i);
                    ClipboardEntry entry = new ClipboardEntry(
                            entryObject.getString("title"),
                            entryObject.getString("content"),
                            entryObject.getLong("timestamp"),
                            entryObject.getInt("type"),
                            entryObject.getBoolean("isLocked"),
                            null);
                    clipboardDao.insert(entry);
                    clipsImported++;
                }
            }

            int notesImported = 0;
            if (rootObject.has("notes")) {
                JSONArray notesArray = rootObject.getJSONArray("notes");
                for (int i = 0; i < notesArray.length(); i++) {
                    JSONObject entryObject = notesArray.getJSONObject(i);
                    NoteEntry entry = new NoteEntry(
                            entryObject.getString("title"),
                            entryObject.getString("content"),
                            entryObject.getLong("timestamp"),
                            entryObject.getBoolean("isLocked"));
                    noteDao.insert(entry);
                    notesImported++;
                }
            }

            if (this.getActivity() != null) {
                // The counters change inside the loops, so final copies are needed for the lambda
                // to capture them.
                final int finalClipsImported = clipsImported;
                final int finalNotesImported = notesImported;
                this.getActivity().runOnUiThread(() -> showImportSuccess(finalClipsImported, finalNotesImported));
            }
        } catch (JSONException e) {
            Log.e("SettingsFragment", "Error parsing JSON backup", e);
            if (this.getActivity() != null) {
                // SettingsRunnable with kind 1 takes its default branch and shows the invalid
                // backup toast.
                this.getActivity().runOnUiThread(new SettingsRunnable(this, 1));
            }
        }
    }

    private void showExportSuccess() {
        Toast.makeText(this.getContext(), "Export successful!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The exception's own message is shown to the user, so it may be null or technical.
     */
    private void showExportFailure(Exception e) {
        Toast.makeText(this.getContext(), "Export failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void showImportSuccess(int clipsCount, int notesCount) {
        Toast.makeText(this.getContext(), "Import successful! Merged " + clipsCount + " clips and " + notesCount + " notes.", Toast.LENGTH_LONG).show();
    }

    private void showImportFailure() {
        Toast.makeText(this.getContext(), "Import failed: Invalid backup file.", Toast.LENGTH_LONG).show();
    }

    // Static entry points used by the runnables that post work for this fragment
    public static void callExportSuccess(SettingsFragment settingsFragment) {
        settingsFragment.showExportSuccess();
    }

    public static void callImportFailure(SettingsFragment settingsFragment) {
        settingsFragment.showImportFailure();
    }

    /**
     * Does database and file work on whichever thread calls it, so callers should stay off the UI
     * thread.
     */
    public static void callPerformExport(SettingsFragment settingsFragment, Uri uri) {
        settingsFragment.writeExport(uri);
    }

    public static void callExportFailure(SettingsFragment settingsFragment, Exception e) {
        settingsFragment.showExportFailure(e);
    }

    /**
     * The builder holds the whole file text read in performImport.
     */
    public static void callPerformImport(SettingsFragment settingsFragment, StringBuilder jsonContentBuilder) {
        settingsFragment.importFromBuilder(jsonContentBuilder);
    }
}
