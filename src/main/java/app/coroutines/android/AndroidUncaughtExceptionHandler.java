/*
 * Acts as a coroutine exception handler that does nothing on API levels outside 26 and 27. On
 * those levels it looks up a public static Thread method by reflection and caches the Method, or
 * null, in a volatile field. It then invokes that method and passes the exception to the result if
 * the result is an UncaughtExceptionHandler. The lookup runs on the first call to handleException
 * and its result is reused afterwards.
 */
package app.coroutines.android;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.NotNull;

/*
    On API 26 and 27 forwards coroutine exceptions to the thread's uncaught-exception pre-handler, if any.
*/
public final class AndroidUncaughtExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler{
    /**
     * Registering under CoroutineExceptionHandler.Key is what lets a coroutine context find this
     * element as its exception handler.
     */
    public AndroidUncaughtExceptionHandler(){
        super(CoroutineExceptionHandler.Key);
    }

    /**
     * The field starts as this, which means "not yet looked up". After the lookup it holds the
     * Method or null, so a cached null (method unavailable) can be told apart from a lookup that
     * has not happened.
     */
    private volatile Object _preHandler=this;

    private Method findPreHandler(){
        Object value=_preHandler;

        // Any value other than the sentinel is a cached result, including null.
        if(value!=this)return (Method)value;

        Method method;
        try{
            Method m=Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler",null);
            // Only a method that is both public and static is kept, because handleException
            // invokes it with a null receiver.
            if(Modifier.isPublic(m.getModifiers())){
                method=m;
                if(Modifier.isStatic(m.getModifiers()))
                    method=m;
                else
                    method=null;
            }else method=null;
        }catch(Throwable t){
            // Any lookup failure, such as a missing method or a security check, caches null, so
            // later calls skip reflection and do nothing.
            method=null;
        }
        _preHandler=method;
        return method;
    }

    @Override
    public void handleException(@NotNull CoroutineContext context,@NotNull Throwable exception){
        if(Build.VERSION.SDK_INT>=26&&Build.VERSION.SDK_INT<28){
            Thread.UncaughtExceptionHandler handler=null;

            Method preHandler=findPreHandler();
            Thread currentThread=Thread.currentThread();

            // The method is static, so invoke takes a null receiver. Its exceptions propagate to
            // the caller, unchecked, as the interface declares none.
            Object registered;
            try{
                registered=preHandler==null?null:preHandler.invoke(null,new Object[0]);
            }catch(IllegalAccessException|InvocationTargetException e){
                throw new RuntimeException(e);
            }

            // instanceof is false for null, so a missing method or a null return leaves handler
            // null and nothing is called.
            if(registered instanceof Thread.UncaughtExceptionHandler)
                handler=(Thread.UncaughtExceptionHandler)registered;

            if(handler!=null)
                handler.uncaughtException(currentThread,exception);
        }
    }
}
