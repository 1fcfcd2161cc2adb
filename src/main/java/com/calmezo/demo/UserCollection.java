/*
 * Fragment whose liked-article list is refilled on every resume. onResume starts GetLove on a new
 * thread, and GetLove asks Bmob for this user's UsersLove rows. The success callback stores them
 * in loves and sends message 1, and the handler turns loves into title and tag rows for the
 * ListView. The same loves list backs item clicks, which open GoodNoteUrl for that article. The
 * two record buttons open AllTrain or the exam-score chooser.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//  收藏与记录（UserSetting的第二页）：喜欢过的文章，训练记录和考试成绩
public class UserCollection extends Fragment implements View.OnClickListener {
    private ListView loveList;
    private TextView noLove;
    /**
     * Replaced as a whole by each successful query. Until the first answer arrives it is null.
     */
    private List<UsersLove> loves;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the update if the fragment is no longer attached, since SimpleAdapter needs
            // the Activity as its Context.
            if (msg.what == 1 && getActivity() != null) {
                List<Map<String, String>> rows = new ArrayList<>();
                for (UsersLove usersLove : loves) {
                    Map<String, String> row = new HashMap<>();
                    row.put("title", usersLove.getUserTitle());
                    row.put("tag", usersLove.getUserTag());
                    rows.add(row);
                }
                loveList.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.collection_item,
                        new String[]{"title", "tag"}, new int[]{R.id.loveTitle, R.id.loveTag}));
                // Zero liked articles give an empty list with the noLove text shown; one or more
                // hide it.
                noLove.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_collection, container, false);
        loveList = (ListView) view.findViewById(R.id.loveList);
        noLove = (TextView) view.findViewById(R.id.noLove);
        view.findViewById(R.id.trainRecord).setOnClickListener(this);
        view.findViewById(R.id.examRecord).setOnClickListener(this);
        //  和文章列表一样，把文章交给 GoodNoteUrl
        loveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows were built from loves in list order, so the clicked position indexes
                // the same article.
                UsersLove usersLove = loves.get(position);
                Intent loveIntent = new Intent(getActivity(), GoodNoteUrl.class);
                Bundle bundle = new Bundle();
                bundle.putString("BloodUrl", usersLove.getUserUrl());
                bundle.putString("Blood", usersLove.getUserTitle());
                // putInt takes an int, so a null articleID would throw when unboxed; 0 is passed
                // instead.
                bundle.putInt("articleID", usersLove.getArticleID() == null ? 0 : usersLove.getArticleID());
                bundle.putString("articleTag", usersLove.getUserTag());
                loveIntent.putExtras(bundle);
                startActivity(loveIntent);
                getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
            }
        });
        return view;
    }

    //  从文章页回来时收藏可能变了
    @Override
    public void onResume() {
        super.onResume();
        // A new thread starts on each resume. The result arrives later through the handler, so the
        // old rows stay visible until then.
        new Thread(new GetLove(getActivity())).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trainRecord:
                startActivity(new Intent(getActivity(), AllTrain.class));
                break;
            case R.id.examRecord:
                //  request 1：选一门科目看它的成绩（与考试训练法的考试成绩相同）
                int isFree = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("free", 0);
                // Same choice as on the exam training page: a free value of 0, or none stored,
                // opens ChoseExamChart, and any other value opens CloseClass.
                Intent examIntent = new Intent(getActivity(), isFree == 0 ? ChoseExamChart.class : CloseClass.class);
                examIntent.putExtra("request", 1);
                startActivity(examIntent);
                break;
        }
        getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
    }

    private class GetLove implements Runnable {
        private Context context;

        public GetLove(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            BmobQuery<UsersLove> query = new BmobQuery<>();
            // Matches rows by the stored UserId. With none stored, it looks for userID "0".
            query.addWhereEqualTo("userID", context.getSharedPreferences("User", Context.MODE_PRIVATE).getString("UserId", "0"));
            // The leading minus sorts by creation time descending, so the newest like comes first.
            query.order("-createdAt");
            query.findObjects(context, new FindListener<UsersLove>() {
                @Override
                public void onSuccess(List<UsersLove> list) {
                    loves = list;
                    handler.sendEmptyMessage(1);
                }

                // A failed query changes nothing, so the list and noLove keep what they showed
                // before.
                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }
}
