/*
 * Translates chat messages on the device with ML Kit, renders text to PNG bytes, and shows a
 * compose dialog, reporting results through a Listener as a status word and a text. translate
 * finds the source language, checks whether the translation models are already present, downloads
 * them under the network rule, and then walks the parts from TranslationText149.split one at a
 * time, starting each translate call from the previous one's success. Every outcome of a job goes
 * through Job.finish, which closes the ML Kit clients, removes the job from the shared map and
 * calls the listener at most once. compose and cancelComposer run on the UI thread and share the
 * static composer field.
 */
package com.zallavio.rexstellarum.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ChatBridge149 {
    /**
     * Live jobs keyed by the caller's id so cancel can find them. Job.finish removes the entry,
     * and a later translate with the same id replaces it and cancels the older job.
     */
    private static final ConcurrentHashMap<String, Job> jobs = new ConcurrentHashMap<>();
    /**
     * The most recently shown compose dialog until it closes. It is read and cleared only on the
     * UI thread.
     */
    private static AlertDialog composer;

    /**
     * translate reports "ok", "same", "wifi", "error" or "cancelled"; compose reports "draft" or
     * "cancelled".
     */
    @FunctionalInterface public interface Listener { void complete(String status, String text); }

    /**
     * Unknown or already finished ids do nothing; callbacks still pending for a cancelled job see
     * closed and return.
     */
    public static void cancel(String jobId) {
        Job job = jobs.get(jobId);
        if (job != null) job.finish("cancelled", "");
    }

    public static void translate(Activity activity, String jobId, String message,
                                 String target, boolean allowMobile, Listener listener) {
        Job job = new Job(jobId, listener);
        // The job is registered before any async work so cancel can reach it at once; finish
        // removes an entry only while the map still holds that exact job, so the older job's
        // finish does not evict this one.
        Job older = jobs.put(jobId, job);
        if (older != null) older.finish("cancelled", "");
        job.detector = LanguageIdentification.getClient();
        job.detector.identifyLanguage(message).addOnSuccessListener(tag -> {
            if (job.closed) return;
            // A null result means the tag has no supported translation language; then, or when the
            // source already equals the target, the message comes back unchanged as "same".
            String source = TranslateLanguage.fromLanguageTag(tag);
            if (source == null || source.equals(target)) { job.finish("same", message); return; }

            job.translator = Translation.getClient(new TranslatorOptions.Builder()
                    .setSourceLanguage(source)
                    .setTargetLanguage(target)
                    .build());
            RemoteModelManager models = RemoteModelManager.getInstance();
            // English is treated as always present, so only non-English models are queried.
            Task<Boolean> sourceReady = source.equals(TranslateLanguage.ENGLISH)
                    ? Tasks.forResult(true)
                    : models.isModelDownloaded(new TranslateRemoteModel.Builder(source).build());
            Task<Boolean> targetReady = target.equals(TranslateLanguage.ENGLISH)
                    ? Tasks.forResult(true)
                    : models.isModelDownloaded(new TranslateRemoteModel.Builder(target).build());
            // whenAllComplete fires even when a check fails, and a failed check counts as not
            // downloaded when ready is computed.
            Tasks.whenAllComplete(sourceReady, targetReady).addOnCompleteListener(done -> {
                if (job.closed) return;
                boolean ready = (source.equals(TranslateLanguage.ENGLISH)
                        || (sourceReady.isSuccessful() && Boolean.TRUE.equals(sourceReady.getResult())))
                        && (target.equals(TranslateLanguage.ENGLISH)
                        || (targetReady.isSuccessful() && Boolean.TRUE.equals(targetReady.getResult())));
                ConnectivityManager connectivity =
                        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities capabilities =
                        connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
                // Only Wi-Fi or Ethernet counts as online here; with no active network the
                // capabilities are null and this is false.
                boolean online = capabilities != null && (capabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_ETHERNET));
                // Missing models must not be fetched over a metered network unless allowed.
                if (!ready && !allowMobile && !online) {
                    // Example: a model missing, allowMobile false and only cellular active ends as
                    // "wifi" without any download attempt.
                    job.finish("wifi", "");
                    return;
                }
                DownloadConditions.Builder conditions = new DownloadConditions.Builder();
                // Without allowMobile the download itself is also limited to Wi-Fi, even when the
                // check above passed.
                if (!allowMobile) conditions.requireWifi();
                job.translator.downloadModelIfNeeded(conditions.build())
                        .addOnSuccessListener(ignored -> {
                            if (job.closed) return;
                            // The same StringBuilder is passed through every step, starting at
                            // part 0.
                            translateParts(job, TranslationText149.split(message), 0, new StringBuilder());
                        })
                        .addOnFailureListener(ignored -> job.finish("error", ""));
            });
        }).addOnFailureListener(ignored -> job.finish("error", ""));
    }

    /**
     * Copies parts that need no translation straight to output, sends the next translatable part's
     * trimmed text to the translator, and on success appends the result inside that part's
     * whitespace and resumes at the following index. One call at a time keeps the original order.
     * Example: "Hi 😀 bye" splits into "Hi ", "😀" and " bye"; "Hi" is translated and " " re-added,
     * the emoji is copied, "bye" is translated after its leading space, and then "ok" is reported.
     */
    private static void translateParts(Job job, List<TranslationText149.Part> parts, int index, StringBuilder output) {
        if (job.closed) return;
        while (index < parts.size()) {
            TranslationText149.Part part = parts.get(index);
            if (part.translate) break;
            output.append(part.source);
            index++;
        }
        // A list with no translatable part left finishes here without any translator call.
        if (index == parts.size()) {
            job.finish("ok", output.toString());
            return;
        }
        TranslationText149.Part part = parts.get(index);
        // index changes in the loop and so cannot be captured by the lambda; next holds the resume
        // point.
        int next = index + 1;
        job.translator.translate(part.text).addOnSuccessListener(translated -> {
            if (job.closed) return;
            output.append(part.translated(translated));
            translateParts(job, parts, next, output);
        }).addOnFailureListener(ignored -> job.finish("error", ""));
    }

    /**
     * Wraps the text at a width clamped to 16..2048, lays out at most 40 lines, and clamps the
     * height to 1..4096, so a taller layout is cut off at the bottom. align 1 centres, 2 uses the
     * opposite edge and any other value the normal edge. Example: width 5000 draws at 2048.
     */
    public static byte[] render(String text, int width, float size, int colour, int align) {
        int drawWidth = Math.max(16, Math.min(2048, width));
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG);
        paint.setTextSize(size);
        paint.setColor(colour);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, drawWidth)
                .setAlignment(align == 1 ? Layout.Alignment.ALIGN_CENTER
                        : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(true)
                .setMaxLines(40)
                .build();
        int height = Math.max(1, Math.min(4096, layout.getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(drawWidth, height, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // The PNG bytes are already in the stream, so the bitmap's pixel memory can be released
        // before returning.
        bitmap.recycle();
        return output.toByteArray();
    }

    /**
     * Returns before the dialog appears; all view work is posted to the UI thread and results
     * arrive through the listener. Send gives the text with CR and LF turned into spaces, so two
     * lines "a" and "b" become "a b"; the cancel button or back-out gives "cancelled" with empty
     * text. A new dialog replaces composer without closing an earlier one.
     */
    public static void compose(Activity activity, String initial, String title,
                               String send, String cancel, Listener listener) {
        activity.runOnUiThread(() -> {
            EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8192)});
            input.setText(initial);
            input.setSelection(input.length());
            input.setMaxLines(6);
            input.setMinLines(2);
            // 16 dp in pixels for the current density, such as 32 px at density 2.0.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            input.setPadding(padding, padding, padding, padding);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(input)
                    .setPositiveButton(send, (ignored, which) -> listener.complete("draft",
                            input.getText().toString()
                                    .replace('\n', ' ').replace('\r', ' ')))
                    .setNegativeButton(cancel, (ignored, which) -> listener.complete("cancelled", ""))
                    .setOnCancelListener(ignored -> listener.complete("cancelled", ""))
                    .setOnDismissListener(closed -> { if (composer == closed) composer = null; })
                    .create();
            // The dismiss listener clears composer only if it still points to this dialog, so an
            // older dialog closing leaves a newer reference in place.
            composer = dialog;
            // Focus and the keyboard are requested once the dialog is shown and its window exists.
            dialog.setOnShowListener(ignored -> {
                input.requestFocus();
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            });
            dialog.show();
        });
    }

    /**
     * dismiss does not trigger the cancel listener, so the compose listener gets no callback when
     * the dialog is closed this way.
     */
    public static void cancelComposer(Activity activity) {
        activity.runOnUiThread(() -> {
            if (composer != null) {
                composer.dismiss();
                composer = null;
            }
        });
    }

    /**
     * State shared by all callbacks of one translate call; closed is volatile so the checks made
     * outside finish see it once it is set.
     */
    private static final class Job {
        Job(String id, Listener listener) {
            this.id = id;
            this.callback = listener;
        }

        final String id;
        final Listener callback;
        LanguageIdentifier detector;
        Translator translator;
        volatile boolean closed;

        /**
         * Synchronized and guarded by closed, so a cancel that races a completion reports only
         * once and the first status wins. The clients are closed only if they were created, and
         * the listener runs while the job's lock is held.
         */
        synchronized void finish(String status, String text) {
            if (closed) return;
            closed = true;
            jobs.remove(id, this);
            if (detector != null) detector.close();
            if (translator != null) translator.close();
            callback.complete(status, text);
        }
    }
}
