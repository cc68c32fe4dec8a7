package unnamed;

import android.arch.core.executor.DefaultTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
//继承了 TaskExecutor,实现了单例模式
public class ArchTaskExecutor extends TaskExecutor {

    /**
     * volatile so the unsynchronized fast-path read in getInstance() never sees a partly
     * constructed instance.
     */
    private static volatile ArchTaskExecutor INSTANCE;


    @NonNull
    //通过 executeOnDiskIO() 执行任务的 Executor
    private static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            //交给单例的 executeOnDiskIO() 执行
            getInstance().executeOnDiskIO(command);
        }
    };

    @NonNull
    //通过 postToMainThread() 执行任务的 Executor
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            //交给单例的 postToMainThread() 执行
            getInstance().postToMainThread(command);
        }
    };

    //默认的 TaskExecutor
    @NonNull
    private TaskExecutor mDefaultTaskExecutor = new DefaultTaskExecutor();

    /**
     * All three overrides forward here and do no work of their own.
     */
    @NonNull
    //真正起作用的 类
    private TaskExecutor mDelegate = mDefaultTaskExecutor;

    private ArchTaskExecutor() {
        // prevent instantiation
    }

    @NonNull
    //使用了单例模式
    public static ArchTaskExecutor getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        // Double-checked locking: the second null check stops two threads that both passed the
        // first check from creating two instances.
        synchronized (ArchTaskExecutor.class) {
            if (INSTANCE == null) {
                INSTANCE = new ArchTaskExecutor();
            }
        }
        return INSTANCE;

    }

    @Override
    //把输入的 runnable 交给 mDelegate 发送到主线程执行
    public void postToMainThread(Runnable runnable) {
        mDelegate.postToMainThread(runnable);
    }

    @Override
    //把输入的 runnable 交给 mDelegate 在磁盘 IO 线程执行
    public void executeOnDiskIO(Runnable runnable) {
        mDelegate.executeOnDiskIO(runnable);
    }

    @Override
    //由 mDelegate 判断当前是否为主线程
    public boolean isMainThread() {
        return mDelegate.isMainThread();
    }

}
