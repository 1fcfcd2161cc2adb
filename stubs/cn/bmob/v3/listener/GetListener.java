// Stand-in for the Bmob SDK's GetListener (part of the local Bmob store in stubs/cn/bmob/v3).
package cn.bmob.v3.listener;

/** One row fetched by its id; it arrives on the main thread. T names the table the query reads. */
public abstract class GetListener<T> {
    public abstract void onSuccess(T object);

    public abstract void onFailure(int code, String msg);
}
