/*
 * Gives kotlinx coroutines a main-thread dispatcher. createDispatcher wraps the process's main
 * looper in a Handler and returns a HandlerContext around it. getLoadPriority reports a fixed
 * value, and hintOnError supplies a message that points test code at Dispatchers.setMain.
 */
package app.coroutines.android;

import android.os.Looper;

import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.android.HandlerDispatcherKt;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import org.jetbrains.annotations.NotNull;

/*
    Creates the main dispatcher backed by the main looper.
*/

public final class AndroidMainDispatcherFactory implements MainDispatcherFactory{
    @Override
    public int getLoadPriority(){
        // Fixed value returned for getLoadPriority(); createDispatcher() ignores registeredFactories.
        return 1073741823;
    }

    @Override
    @NotNull
    public String hintOnError(){
        return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
    }

    @Override
    @NotNull
    public MainCoroutineDispatcher createDispatcher(@NotNull List<? extends MainDispatcherFactory> registeredFactories){
        // Looper.getMainLooper() can return null where no Android main looper has been prepared.
        // Checking for it first raises a clear IllegalStateException instead of building a
        // dispatcher on a null looper.
        Looper mainLooper=Looper.getMainLooper();

        if(mainLooper==null)
            throw new IllegalStateException("The main looper is not available");

        // The true flag asks asHandler for an asynchronous handler. The null second argument
        // leaves the HandlerContext without a name.
        return new HandlerContext(HandlerDispatcherKt.asHandler(mainLooper,true),null);
    }

}
