// Stand-in for the Bmob SDK's CountListener (part of the local Bmob store in stubs/cn/bmob/v3).
package cn.bmob.v3.listener;

/** Number of rows matching a query; it arrives on the main thread. */
public abstract class CountListener {
    public abstract void onSuccess(int count);

    public abstract void onFailure(int code, String msg);
}
