// Stand-in for the Bmob SDK's SaveListener (part of the local Bmob store in stubs/cn/bmob/v3).
package cn.bmob.v3.listener;

/** Result of one call to the store; it arrives on the main thread. */
public abstract class SaveListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
