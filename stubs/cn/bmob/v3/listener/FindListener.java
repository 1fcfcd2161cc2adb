// Stand-in for the Bmob SDK's FindListener (part of the local Bmob store in stubs/cn/bmob/v3).
package cn.bmob.v3.listener;

import java.util.List;

/** Rows found by a query; it arrives on the main thread. T names the table the query reads. */
public abstract class FindListener<T> {
    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
