package app.coroutines.android;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import la.j2_2;

import app.coroutines.android.d_2;
import app.coroutines.android.f_2;

import org.jetbrains.annotations.NotNull;

import qa.t_2;

/*
    Creates the main dispatcher backed by the main looper.
*/

public final class AndroidMainDispatcherFactory implements t_2{
    @Override
    public int a(){
        // Fixed value returned for a(); c() ignores registeredFactories.
        return 1073741823;
    }

    @Override
    @NotNull
    public String b(){
        return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
    }

    @Override
    @NotNull
    public j2_2 c(@NotNull List<? extends t_2> registeredFactories) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException{
        // Fails with IllegalStateException when no main looper exists instead of building a
        // dispatcher without one.
        Looper mainLooper=Looper.getMainLooper();

        if(mainLooper==null)
            throw new IllegalStateException("The main looper is not available");

        return new d_2(f_2.a(mainLooper,true),null,2,null);
    }

}
