/*
 * Plays both the server and the user for the task-chain screens: rows are written through Bmob
 * save calls and read back from the JSON files that table() opens, while AddNewTask, Tasks,
 * MyTaskDetail and FinishedTask are driven through clicks, date pickers and dialogs. Anything that
 * depends on background work is checked through waitFor, which alternates real sleeps with
 * advancing the main looper. Points are tracked in the TaskPoint table, whose first row the points
 * helper reads, and expected dates are computed from today with day() so the assertions hold on
 * any day. Some tests overwrite a table file with unparseable text to make the screens' server
 * calls fail.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

/** Task chains and points, the test playing the Bmob server by saving rows through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskChainTest {
    /**
     * The application context used by every helper to sign in, save rows and locate the table
     * files.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Up to 200 rounds of a 5 ms real sleep plus 50 ms of looper time, about 1 s of wall time and
     * 10 s of simulated clock; the sleep lets background threads progress, idleFor runs
     * main-thread work due in that window, and a condition still false at the end fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A fresh listener that ignores both outcomes; results are checked through the table files
     * instead.
     */
    private static SaveListener quiet() {
        return new SaveListener() {
            public void onSuccess() {
            }

            public void onFailure(int code, String msg) {
            }
        };
    }

    /** Signs up through the stand-in and writes "User" as LogIn does; returns the user id. */
    private String signIn(String name) {
        BmobUser user = new BmobUser();
        user.setUsername(name);
        user.setPassword("pw");
        user.signUp(app, quiet());
        // The looper is idled before getObjectId is read, so work posted by signUp has already
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        // The id, name and "Blood" text are written to the "User" preferences directly, with
        // "Blood" built as the name plus "加油".
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("UserId", user.getObjectId())
                .putString("UserName", name).putString("Blood", name + "加油").commit();
        return user.getObjectId();
    }

    /** The server's side: a row with the given fields. */
    private <T extends BmobObject> T serve(T row, Object... fields) throws Exception {
        // fields holds name and value pairs; an odd count throws ArrayIndexOutOfBoundsException,
        // and getDeclaredField only finds fields declared on the row's own class, so a field
        // inherited from a superclass throws NoSuchFieldException.
        for (int i = 0; i < fields.length; i += 2) {
            Field f = row.getClass().getDeclaredField((String) fields[i]);
            f.setAccessible(true);
            // Setting the field by reflection bypasses any setter logic on the row class.
            f.set(row, fields[i + 1]);
        }
        row.save(app, quiet());
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    /** The rows the server holds now. */
    private JSONArray table(String name) {
        try {
            File f = new File(app.getFilesDir(), "bmob/" + name + ".json");
            // A missing file reads as an empty table; a file that is not a JSON array throws,
            // wrapped below as IllegalStateException, so table() must not be called while a file
            // is deliberately broken.
            return f.exists() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search for a TextView, or any subclass such as a button, whose text equals the
     * given string exactly; visibility is not checked.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * Idling after the click lets the handlers it queued finish before the test inspects the
     * result.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The date of today plus the given number of days in the default locale; "yyyy-M-d" leaves
     * month and day unpadded while "yyyy-MM-dd" pads them to two digits, and the tests use
     * whichever form the table being checked holds.
     */
    private static String day(int plus, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new java.text.SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Clicks a date field and picks today + plus days in the picker it opens. */
    private static void pick(View field, int plus) {
        field.performClick();
        pickDay(plus);
    }

    private static void pickDay(int plus) {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must be a DatePickerDialog, otherwise the cast throws
        // ClassCastException.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        // Calendar.MONTH is zero-based, as updateDate expects, so the value passes through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button delivers the chosen date to the listener the screen gave
        // the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * position indexes the RecyclerView's child views, not adapter positions, so it only works for
     * rows that have been created.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void createTaskChainTakesPointsAndRefusesGaps() throws Exception {
        AddNewTask add = Robolectric.buildActivity(AddNewTask.class).setup().get();
        View save = add.findViewById(R.id.addThisTask);
        ((EditText) add.findViewById(R.id.taskName)).setText("期末复习");
        save.performClick();
        // Saving without a signed-in user must be refused with this message.
        waitFor(() -> shows(add, "还没注册/登录.."));

        String me = signIn("Tom");
        ((EditText) add.findViewById(R.id.taskName)).setText("");
        save.performClick();
        // With the name cleared, a signed-in save is refused for the missing name.
        waitFor(() -> shows(add, "任务怎能么有名=_="));
        ((EditText) add.findViewById(R.id.taskName)).setText("期末复习");
        save.performClick();
        // A name alone is not enough; every stage must be filled in.
        waitFor(() -> shows(add, "请填写全部任务步骤"));

        ((EditText) add.findViewById(R.id.task1)).setText("数学");
        // Stage 1 starts tomorrow, then an end of today is attempted.
        pick(add.findViewById(R.id.task1StartTime), 1);
        pick(add.findViewById(R.id.task1EndTime), 0);
        // An end before the start is refused, so the field keeps its prompt text.
        assertEquals("设置结束时间", text(add.getWindow().getDecorView(), R.id.task1EndTime));
        pick(add.findViewById(R.id.task1EndTime), 2);
        // An end two days ahead is accepted and shown unpadded, for example month 3 day 5 as "3-5"
        // after the year.
        assertEquals(day(2, "yyyy-M-d"), text(add.getWindow().getDecorView(), R.id.task1EndTime));
        // addTask appends a second stage row, which becomes child 1 of taskLayout.
        add.findViewById(R.id.addTask).performClick();
        LinearLayout stages = add.findViewById(R.id.taskLayout);
        View second = stages.getChildAt(1);
        pick(second.findViewById(R.id.taskStartTime), 3);
        pick(second.findViewById(R.id.taskEndTime), 4);
        save.performClick();
        // The second stage has dates but no text, so saving opens no new dialog: the latest dialog
        // is still the dismissed date picker.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) second.findViewById(R.id.newTaskText)).setText("英语");
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once everything is filled in, the dialog that follows is answered with deleteCancel,
        // after which the screen finishes with result code 2.
        click(ShadowDialog.getLatestDialog(), R.id.deleteCancel);
        waitFor(() -> add.isFinishing());
        assertEquals(2, shadowOf(add).getResultCode());

        JSONArray tasks = table("TasksBmob");
        assertEquals(1, tasks.length());
        JSONObject task = tasks.getJSONObject(0);
        assertEquals(me, task.getString("userID"));
        assertEquals("期末复习", task.getString("taskName"));
        // Stage texts keep their order, and startTime index 1 is the second stage's start, three
        // days from today.
        assertEquals("[\"数学\",\"英语\"]", task.getJSONArray("taskDetail").toString());
        assertEquals(day(3, "yyyy-M-d"), task.getJSONArray("startTime").getString(1));
        assertEquals(2, task.getInt("taskAllNum"));
        assertEquals(0, task.getInt("completed"));
        // The TaskPoint row appears asynchronously, holding 8 points and the signed-in name.
        waitFor(() -> table("TaskPoint").length() == 1);
        JSONObject points = table("TaskPoint").getJSONObject(0);
        assertEquals(8, points.getInt("userPoint"));
        assertEquals("Tom", points.getString("userName"));
    }

    private static TasksBmob chain(String user, String name, int completed, String... stages) {
        TasksBmob task = new TasksBmob();
        task.setUserID(user);
        task.setTaskName(name);
        task.setTaskDetail(Arrays.asList(stages));
        // These tests never read stage dates, so the stage texts stand in as start and end times.
        task.setStartTime(Arrays.asList(stages));
        task.setEndTime(Arrays.asList(stages));
        task.setTaskShare(0);
        task.setTaskAllNum(stages.length);
        // A completed chain counts every stage as done, for example 2 of 2 for a two-stage chain.
        task.setTaskCompleteNum(completed == 1 ? stages.length : 0);
        task.setCompleted(completed);
        return task;
    }

    /** Finishes the stage row showing that text, answering "完成" in the dialog. */
    private static void finish(LinearLayout stages, String stage) {
        // Every row whose mytask text matches gets its finishTask button clicked; if none matches,
        // the latest dialog answered below is an older one.
        for (int i = 0; i < stages.getChildCount(); i++)
            if (text(stages.getChildAt(i), R.id.mytask).equals(stage))
                stages.getChildAt(i).findViewById(R.id.finishTask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.deleteCancel);
    }

    private int points() {
        JSONArray rows = table("TaskPoint");
        // -1 means no TaskPoint row exists yet, so it cannot be confused with a row holding 0.
        return rows.length() == 0 ? -1 : rows.optJSONObject(0).optInt("userPoint");
    }

    @Test
    public void ownTasksFinishStagesInAnyOrderThenDelete() throws Exception {
        String me = signIn("Tom");
        // Of the four rows, the list is expected to show only the signed-in user's incomplete
        // chains: "跑步" and "期末".
        serve(chain(me, "跑步", 0, "5公里"));
        serve(chain(me, "旧任务", 1, "做完了"));
        serve(chain("someone", "别人的", 0, "不是我的"));
        TasksBmob exam = serve(chain(me, "期末", 0, "A", "B", "C"));
        ActivityController<Tasks> controller = Robolectric.buildActivity(Tasks.class).setup();
        Tasks tasks = controller.get();
        RecyclerView list = tasks.findViewById(R.id.myTaskRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // "期末" was served last and appears first.
        assertEquals("期末", text(row(list, 0), R.id.cardTaskName));
        row(list, 0).performClick();
        Intent open = shadowOf(tasks).getNextStartedActivity();
        // A "myTask" extra of 1 marks a chain the user owns.
        assertEquals(1, open.getIntExtra("myTask", 0));
        assertEquals(exam.getObjectId(), open.getStringExtra("taskID"));

        MyTaskDetail detail = Robolectric.buildActivity(MyTaskDetail.class, open).setup().get();
        LinearLayout stages = detail.findViewById(R.id.taskLayout);
        TextView percent = detail.findViewById(R.id.Percent);
        waitFor(() -> stages.getChildCount() == 3);
        // Stages are finished out of order, B then C then A.
        finish(stages, "B");
        waitFor(() -> points() == 8);
        // One of three stages done shows 33%, and two of three below show 66%, so the percentage
        // is truncated rather than rounded to 67.
        assertEquals("33%", percent.getText().toString());
        finish(stages, "C");
        waitFor(() -> points() == 9);
        // Index 3 is the fourth served row, "期末"; its stage list keeps the original order although
        // stages were finished out of order.
        JSONObject saved = table("TasksBmob").getJSONObject(3);
        assertEquals("[\"A\",\"B\",\"C\"]", saved.getJSONArray("taskDetail").toString());
        assertEquals(2, saved.getInt("taskCompleteNum"));
        assertEquals("66%", percent.getText().toString());
        assertEquals("Tom", table("TaskPoint").getJSONObject(0).getString("userName"));
        finish(stages, "A");
        waitFor(() -> points() == 13);
        // The last stage marks the chain completed; points go 8, 9, 13 over the three stages.
        assertEquals(1, table("TasksBmob").getJSONObject(3).getInt("completed"));
        assertEquals("100%", percent.getText().toString());
        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "任务圆满完成~~！\n新建任务继续奋斗？"));
        // Confirming the completion dialog finishes the detail screen with result code 1.
        click(ShadowDialog.getLatestDialog(), R.id.deleteConfirm);
        assertTrue(detail.isFinishing());
        assertEquals(1, shadowOf(detail).getResultCode());

        // Pausing and resuming the list screen reloads it, leaving only "跑步".
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        MyTaskDetail run = Robolectric.buildActivity(MyTaskDetail.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        waitFor(() -> ((LinearLayout) run.findViewById(R.id.taskLayout)).getChildCount() == 1);
        shadowOf(run).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.deleteConfirm);
        waitFor(run::isFinishing);
        // Deleting removes the "5公里" row from the server, taking the table from four rows to
        // three.
        assertEquals(3, table("TasksBmob").length());
        assertFalse(table("TasksBmob").toString().contains("5公里"));
    }

    @Test
    public void aStageTheServerDidNotSaveIsTold() throws Exception {
        String me = signIn("Tom");
        TasksBmob run = serve(chain(me, "跑步", 0, "A", "B"));
        Intent open = new Intent(app, MyTaskDetail.class).putExtra("myTask", 1).putExtra("taskID", run.getObjectId())
                .putExtra("userID", me);
        MyTaskDetail detail = Robolectric.buildActivity(MyTaskDetail.class, open).setup().get();
        LinearLayout stages = detail.findViewById(R.id.taskLayout);
        waitFor(() -> stages.getChildCount() == 2);
        // Overwriting the table file makes the next server update fail, and the screen must show
        // its network error text.
        Files.write(new File(app.getFilesDir(), "bmob/TasksBmob.json").toPath(), "x".getBytes());
        finish(stages, "A");
        waitFor(() -> shows(detail, "网络出错了..请稍后再试"));
    }

    /**
     * Selects the tab by index and idles so its page loads; the activity returned is the
     * controller's same instance.
     */
    private static Tasks tab(ActivityController<Tasks> controller, int page) {
        TabLayout tabs = controller.get().findViewById(R.id.sliding_tabs);
        tabs.getTabAt(page).select();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void sharedTaskIsJoinedFromAChosenDayOnlyOnce() throws Exception {
        String me = signIn("Tom");
        // The shared task gives stage times as day labels relative to the day the user joins.
        TaskShared shared = serve(new TaskShared(), "taskName", "背单词", "taskImg", "wall.png", "taskAllPeople", 2,
                "taskDetail", Arrays.asList("List 1", "List 2"), "startTime", Arrays.asList("第1天", "第4天"),
                "endTime", Arrays.asList("第3天", "第30天"));
        Tasks tasks = tab(Robolectric.buildActivity(Tasks.class).setup(), 1);
        View tile = row(tasks.findViewById(R.id.otherTaskRecyclerView), 0);
        assertEquals("2人参与", text(tile, R.id.otherTaskPeople));
        tile.performClick();
        Intent open = shadowOf(tasks).getNextStartedActivity();
        // A "myTask" extra of 0 marks a task owned by someone else.
        assertEquals(0, open.getIntExtra("myTask", 1));
        assertEquals(shared.getObjectId(), open.getStringExtra("taskID"));

        // The first visit tries yesterday, refused with a toast, then tomorrow, which joins; the
        // second visit tries tomorrow again and must be refused as a duplicate.
        for (int time = 1; time <= 2; time++) {
            MyTaskDetail detail = Robolectric.buildActivity(MyTaskDetail.class, open).setup().get();
            waitFor(() -> ((LinearLayout) detail.findViewById(R.id.taskLayout)).getChildCount() == 2);
            for (int plus : time == 1 ? new int[] {-1, 1} : new int[] {1}) {
                detail.findViewById(R.id.joinThisTask).performClick();
                // Waits for the dialog that is not a date picker; answering it with deleteCancel
                // opens the picker that pickDay then uses.
                waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && !(ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
                click(ShadowDialog.getLatestDialog(), R.id.deleteCancel);
                pickDay(plus);
                if (plus < 0) assertEquals("不可小于目前时间", ShadowToast.getTextOfLatestToast());
            }
            if (time == 1) {
                waitFor(detail::isFinishing);
                assertEquals("加入成功！一起奋斗吧！", ShadowToast.getTextOfLatestToast());
            } else {
                waitFor(() -> shows(detail, "请勿重复添加=_="));
            }
        }
        JSONArray joined = table("TasksBmob");
        assertEquals(1, joined.length());
        JSONObject copy = joined.getJSONObject(0);
        assertEquals(me, copy.getString("userID"));
        assertEquals(shared.getObjectId(), copy.getString("otherTaskID"));
        // With tomorrow chosen, day N maps to tomorrow plus N minus 1: "第1天" becomes today + 1 and
        // "第4天" today + 4, written in the padded form.
        assertEquals("[\"" + day(1, "yyyy-MM-dd") + "\",\"" + day(4, "yyyy-MM-dd") + "\"]", copy.getJSONArray("startTime").toString());
        assertEquals("[\"" + day(3, "yyyy-MM-dd") + "\",\"" + day(30, "yyyy-MM-dd") + "\"]", copy.getJSONArray("endTime").toString());
        // Joining raises the shared task's participant count from 2 to 3.
        assertEquals(3, table("TaskShared").getJSONObject(0).getInt("taskAllPeople"));
        // Joining also creates the user's TaskPoint row with 8 points.
        waitFor(() -> points() == 8);
        assertEquals("Tom", table("TaskPoint").getJSONObject(0).getString("userName"));
    }

    @Test
    public void finishedTasksShowPointsAndGradeImage() throws Exception {
        String me = signIn("Tom");
        serve(new TaskPoint(), "userID", me, "userPoint", 40, "userName", "Tom");
        // 40 points is grade 3 (30 to 89), which has no picture on the server: the placeholder stays.
        serve(new TaskGradeImg(), "grade", 4, "gradeUrl", "grade4.png");
        serve(chain(me, "早起", 1, "6点"));
        serve(chain(me, "在做", 0, "还没完"));
        serve(chain(me, "背书", 1, "一", "二"));
        // Three chains are owned by the user, two of them completed; the finished list is expected
        // to show those two, the one served last first.
        Tasks tasks = Robolectric.buildActivity(Tasks.class).setup().get();
        shadowOf(tasks).clickMenuItem(R.id.action_finished);
        Intent open = shadowOf(tasks).getNextStartedActivity();
        assertEquals(me, open.getStringExtra("userID"));
        FinishedTask finished = Robolectric.buildActivity(FinishedTask.class, open).setup().get();
        waitFor(() -> shows(finished, "40执行力"));
        RecyclerView list = finished.findViewById(R.id.myTaskRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View newest = row(list, 0);
        assertEquals("背书", text(newest, R.id.cardTaskName));
        // Two of two stages gives 100%, and the row's click intent carries those same numbers.
        assertEquals("100%", text(newest, R.id.cardTaskPercent));
        newest.performClick();
        Intent detail = shadowOf(finished).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra("myTask", 0));
        assertEquals(2, detail.getIntExtra("completeNum", 0));
        assertEquals(100, detail.getIntExtra("percent", 0));
    }

    @Test
    public void rankingListsNamesByPointsAndRefreshesAfterAnError() throws Exception {
        // An unparseable points table makes the first ranking load fail, so the error text shows
        // while the refresh layout stays visible.
        File broken = new File(app.getFilesDir(), "bmob/TaskPoint.json");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "x".getBytes());
        RecyclerView list = tab(Robolectric.buildActivity(Tasks.class).setup(), 2).findViewById(R.id.rankRecyclerView);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        View error = ((View) swipe.getParent()).findViewById(R.id.errorText);
        waitFor(error::isShown);
        assertTrue(swipe.isShown());
        // The broken file is removed before serving so the new rows start from an empty table.
        broken.delete();
        serve(new TaskPoint(), "userID", "a", "userPoint", 30, "userName", "Ann", "userBlood", "慢慢来");
        serve(new TaskPoint(), "userID", "b", "userPoint", 45, "userName", "Bob", "userBlood", "冲");
        serve(new TaskPoint(), "userID", "c", "userPoint", 12, "userName", "Cat", "userBlood", "稳");
        // The support library keeps the refresh listener in the private field mListener; calling
        // it directly triggers a refresh as a swipe gesture would.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(swipe)).onRefresh();
        // Rows are ranked by points from high to low: 45, then 30, then 12.
        String[] expected = {"1 Bob 冲 45执行力", "2 Ann 慢慢来 30执行力", "3 Cat 稳 12执行力"};
        for (int i = 0; i < 3; i++) {
            View r = row(list, i);
            assertEquals(expected[i], text(r, R.id.rankNum) + " " + text(r, R.id.rankName) + " "
                    + text(r, R.id.rankBlood) + " " + text(r, R.id.rankPoint));
        }
        // A successful refresh hides the error text again.
        assertFalse(error.isShown());
    }
}
