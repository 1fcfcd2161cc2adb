/*
 * Covers timed practice exams. A run starts either from the Tomato fragment with a preset length
 * or from AllTrain with a typed one, and ExamModel then shows two clocks. Finishing leads into a
 * subject chooser whose result stores a training row, while giving up or destroying the screen
 * stores nothing. next() builds each started activity from its intent, results are handed back
 * with receiveResult, and tapDialog presses buttons in the screens' shared confirmation dialog.
 * timerThreads counts live threads running ExamModel's timer classes, which lets the third test
 * check how many timers run.
 */
package com.calmezo.demo;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamTrainingTest {

    /**
     * Up to about 3 s of 10 ms polls; idling the main looper lets clock updates posted from the
     * timer threads reach the views.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Asserts the started class, then builds and sets up that activity from the same intent, so
     * extras set by the previous screen arrive.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void setFree(int free) {
        // commit writes synchronously, so screens built right after see the setting.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", MODE_PRIVATE).edit().putInt("free", free).commit();
    }

    /** Taps a button of the latest dialog (the shared activity_delete_note body). */
    private static void tapDialog(int id) throws InterruptedException {
        // The dialog can appear from a posted callback, so wait until it exists and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Idling afterwards runs what the click posted, such as the next start or finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetTrainingFromTomatoRunsDownSwitchesClocksAndIsStoredWithTheSubject() throws Exception {
        setFree(1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tomato()).commitNow();
        int before = UseDatabase.getTrainNum();
        // Counted first so the test can check that exactly one row is added.
        host.findViewById(R.id.startTrain).performClick();
        ChoseExamClass chose = next(host, ChoseExamClass.class);
        chose.findViewById(R.id.time60).performClick();
        ExamModel exam = next(chose, ExamModel.class);

        // A 60-minute countdown shows 00:59:5x in its first seconds; the next wait then sees it
        // change, proving it keeps running.
        waitFor(() -> text(exam, R.id.countTime).startsWith("00:59:5"));
        String first = text(exam, R.id.countTime);
        waitFor(() -> !text(exam, R.id.countTime).equals(first));
        // The second clock counts up from zero, so it still reads under ten seconds.
        assertTrue(text(exam, R.id.countTime2).startsWith("00:00:0"));

        // fl and fl2 swap visibility on each click, switching which clock is shown.
        exam.findViewById(R.id.fl).performClick();
        assertEquals(View.GONE, exam.findViewById(R.id.fl).getVisibility());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.fl2).getVisibility());
        exam.findViewById(R.id.fl2).performClick();
        assertEquals(View.VISIBLE, exam.findViewById(R.id.fl).getVisibility());

        exam.findViewById(R.id.finish).performClick();
        tapDialog(R.id.deleteCancel);           // "确定"
        CloseClass closeClass = next(exam, CloseClass.class);
        ((EditText) closeClass.findViewById(R.id.newClass)).setText("物理");
        closeClass.findViewById(R.id.confirm).performClick();
        waitFor(closeClass::isFinishing);
        // The chooser's result goes back by hand to the request ExamModel started for result.
        shadowOf(exam).receiveResult(shadowOf(exam).getNextStartedActivityForResult().intent,
                shadowOf(closeClass).getResultCode(), shadowOf(closeClass).getResultIntent());
        waitFor(exam::isFinishing);
        assertEquals(before + 1, UseDatabase.getTrainNum());
        // get(0) is expected to be the newest row; its stored time is the elapsed count-up time,
        // still under ten seconds.
        AboutTrain stored = UseDatabase.getAllTrain().get(0);
        assertEquals("物理", stored.getTrainClass());
        assertTrue(stored.getTrainTime().startsWith("00:00:0"));
    }

    private static View row(Activity a, int listId, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        list.measure(0, 0);
        // A fixed 1000×2000 layout makes the RecyclerView bind rows so view holders can be
        // fetched.
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ownLengthFromAllTrainGoesThroughTheNineSubjectsAndRecordsListNewestFirstAndDelete() throws Exception {
        // With free set to 0, finishing is expected to open ChoseExamChart, where the first test,
        // with free 1, reached CloseClass.
        setFree(0);
        // An older record, inserted directly, so the list can show the new one above it.
        ContentValues older = new ContentValues();
        older.put("trainTime", "01:30:00");
        older.put("trainClass", "化学");
        UseDatabase.insert(older, "train");
        ActivityController<AllTrain> records = Robolectric.buildActivity(AllTrain.class).setup();
        AllTrain allTrain = records.get();
        allTrain.findViewById(R.id.addTrain).performClick();
        ChoseExamClass chose = next(allTrain, ChoseExamClass.class);
        chose.findViewById(R.id.ownTime).performClick();          // no length: refused
        assertEquals("给考试定个时长吧", ShadowToast.getTextOfLatestToast());
        ((EditText) chose.findViewById(R.id.classMin)).setText("1");
        chose.findViewById(R.id.ownTime).performClick();
        ExamModel exam = next(chose, ExamModel.class);
        // A one-minute length shows 00:00:5x once running.
        waitFor(() -> text(exam, R.id.countTime).startsWith("00:00:5"));

        exam.findViewById(R.id.finish).performClick();
        tapDialog(R.id.deleteCancel);
        ChoseExamChart chart = next(exam, ChoseExamChart.class);
        // Position 2 of the chart's fixed list of nine subjects.
        row(chart, R.id.examChartRecyclerView, 2).findViewById(R.id.closeClass).performClick();   // 英语
        assertTrue(chart.isFinishing());
        shadowOf(exam).receiveResult(shadowOf(exam).getNextStartedActivityForResult().intent,
                shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
        waitFor(exam::isFinishing);

        // Pause and resume reloads AllTrain's records, newest first.
        records.pause().resume();
        assertEquals("英语", ((TextView) row(allTrain, R.id.examListView, 0).findViewById(R.id.trainClass)).getText().toString());
        assertEquals("化学", ((TextView) row(allTrain, R.id.examListView, 1).findViewById(R.id.trainClass)).getText().toString());
        int count = UseDatabase.getTrainNum();
        // Clicking a record card asks to delete it; confirming removes the newest, leaving the
        // older record on top.
        row(allTrain, R.id.examListView, 0).findViewById(R.id.trainCardLayout).performClick();
        tapDialog(R.id.deleteConfirm);
        assertEquals(count - 1, UseDatabase.getTrainNum());
        assertEquals("化学", ((TextView) row(allTrain, R.id.examListView, 0).findViewById(R.id.trainClass)).getText().toString());
    }

    /** Live timer loops of ExamModel (SetCountTime and SetTime) in this JVM. */
    private static long timerThreads() {
        // Keeps threads with a stack frame in ExamModel$SetTime or ExamModel$SetCountTime; the
        // optional group in the regex matches both names.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().matches(".*ExamModel\\$Set(Count)?Time"))).count();
    }

    @Test
    public void timersRunOnceAcrossResumesStopWhenTheScreenIsDestroyedAndGivingUpStoresNothing() throws Exception {
        ChoseExamClass chose = Robolectric.buildActivity(ChoseExamClass.class).setup().get();
        chose.findViewById(R.id.time90).performClick();
        Intent intent = shadowOf(chose).getNextStartedActivity();
        ActivityController<ExamModel> controller = Robolectric.buildActivity(ExamModel.class, intent).setup();
        ExamModel exam = controller.get();
        // Two pause/resume cycles must start no extra timers: the count stays at two below.
        controller.pause().resume().pause().resume();
        waitFor(() -> timerThreads() == 2);
        // Two ticks of the 90-minute countdown put it at 01:29:5x.
        for (int tick = 0; tick < 2; tick++) {
            String shown = text(exam, R.id.countTime);
            waitFor(() -> !text(exam, R.id.countTime).equals(shown));
        }
        assertTrue(text(exam, R.id.countTime).startsWith("01:29:5"));
        assertEquals(2, timerThreads());

        int before = UseDatabase.getTrainNum();
        // Giving up confirms through the shared dialog, then finishes without adding a row.
        exam.findViewById(R.id.giveUp).performClick();
        tapDialog(R.id.deleteConfirm);           // "放弃"
        assertTrue(exam.isFinishing());
        waitFor(() -> timerThreads() == 0);
        assertEquals(before, UseDatabase.getTrainNum());

        controller = Robolectric.buildActivity(ExamModel.class, intent).setup();   // e.g. turned, then gone
        waitFor(() -> timerThreads() == 2);
        // Destroying without finishing must also end both timer threads.
        controller.destroy();
        waitFor(() -> timerThreads() == 0);
    }
}
