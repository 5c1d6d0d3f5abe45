/*
 * Checks the generated service-provider lambdas of Unity Ads by filling a ServicesRegistry by hand
 * and invoking each lambda against it. Every service that a lambda only passes on is registered
 * through leaf under the empty name and remembered in leaves, so the built object's getters can be
 * compared by identity with what was registered. Dispatchers, scopes and the request policy are
 * registered under the names the lambdas resolve. The second test builds the data stores from
 * their lambdas, writes to one store, and reads every store back through a registered migration
 * that fills an empty store.
 */
package com.unity3d.services.core.di;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.datastore.core.DataMigration;
import androidx.datastore.core.DataStore;
import com.unity3d.ads.adplayer.AdPlayerScope;
import com.unity3d.ads.adplayer.AndroidWebViewClient;
import com.unity3d.ads.core.configuration.AlternativeFlowReader;
import com.unity3d.ads.core.data.datasource.LifecycleDataSource;
import com.unity3d.ads.core.data.manager.OfferwallManager;
import com.unity3d.ads.core.data.manager.ScarManager;
import com.unity3d.ads.core.data.repository.AdRepository;
import com.unity3d.ads.core.data.repository.DeviceInfoRepository;
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository;
import com.unity3d.ads.core.data.repository.FocusRepository;
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository;
import com.unity3d.ads.core.data.repository.SessionRepository;
import com.unity3d.ads.core.domain.AndroidGetIsAdActivity;
import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow;
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase;
import com.unity3d.ads.core.domain.AndroidHandleFocusCounters;
import com.unity3d.ads.core.domain.AndroidLoad;
import com.unity3d.ads.core.domain.CleanUpWhenOpportunityExpires;
import com.unity3d.ads.core.domain.CommonGetAdPlayer;
import com.unity3d.ads.core.domain.CommonSafeCallbackInvoke;
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest;
import com.unity3d.ads.core.domain.GetAdRequest;
import com.unity3d.ads.core.domain.GetRequestPolicy;
import com.unity3d.ads.core.domain.HandleGatewayAdResponse;
import com.unity3d.ads.core.domain.SendDiagnosticEvent;
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics;
import com.unity3d.ads.core.utils.CommonCoroutineTimer;
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore;
import com.unity3d.ads.gatewayclient.GatewayClient;
import com.unity3d.services.SDKErrorHandler;
import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge;
import com.unity3d.services.core.request.metrics.SDKMetricsSender;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Unity Ads' service provider lambdas, registered in the services registry as the SDK's initialiser does. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProviderLambdasTest {
    /**
     * JUnit builds a fresh instance per test, so registrations never carry over between the two
     * tests.
     */
    final ServicesRegistry registry = new ServicesRegistry();
    final UnityAdsModule module = new UnityAdsModule();
    /**
     * Maps each type to the exact object registered for it, for the identity asserts.
     */
    final Map<Class<?>, Object> leaves = new HashMap<>();

    /**
     * A key pairs a name with the type's Kotlin class; unnamed services use the empty name.
     */
    static ServiceKey key(String name, Class<?> type) {
        return new ServiceKey(name, JvmClassMappingKt.getKotlinClass(type));
    }

    <T> void register(String name, Class<?> type, Function0<T> factory) {
        // The registry calls this Function0 to create the service.
        registry.registerService(key(name, type), factory);
    }

    /** A service the lambdas only hand on, registered under its own type */
    void leaf(Class<?> type, Object service) {
        leaves.put(type, service);
        // The factory returns the same captured instance every time, so identity checks hold
        // however often the type is resolved.
        register("", type, () -> service);
    }

    @SuppressWarnings("unchecked")
    <T> T resolve(String name, Class<T> type) {
        // Unchecked cast, because the registry returns Object for any key.
        return (T) registry.resolveService(key(name, type));
    }

    @Test
    public void eachLambdaResolvesAndBuildsItsService() {
        Context context = RuntimeEnvironment.getApplication();
        // The lambdas below resolve Context under the empty name.
        leaf(Context.class, context);
        for (Class<?> type : new Class<?>[]{DeviceInfoRepository.class, SessionRepository.class, SendDiagnosticEvent.class,
                OpenMeasurementRepository.class, ScarManager.class, OfferwallManager.class, AdRepository.class,
                LifecycleDataSource.class, GetAdRequest.class, GetAdPlayerConfigRequest.class, HandleGatewayAdResponse.class,
                GatewayClient.class, DiagnosticEventRepository.class, AlternativeFlowReader.class, SDKMetricsSender.class,
                SendWebViewClientErrorDiagnostics.class, AndroidGetLifecycleFlow.class, AndroidGetIsAdActivity.class}) {
            // Each interface gets a java.lang.reflect.Proxy whose every method returns null; the
            // asserts only compare these objects by identity.
            leaf(type, java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> null));
        }
        leaf(AndroidWebViewClient.class, new AndroidWebViewClient());
        // Registered under "ad_req", the name whose policy AndroidLoad is asserted to hold.
        register("ad_req", GetRequestPolicy.class, () -> new GetRequestPolicy() { });
        // The main dispatcher comes from the module's own lambda and must resolve to
        // Dispatchers.getMain().
        register("main_dispatcher", CoroutineDispatcher.class, new ServiceProviderInitialize1Lambda2(module));
        register("default_dispatcher", CoroutineDispatcher.class, () -> Dispatchers.getDefault());
        register("io_dispatcher", CoroutineDispatcher.class, () -> Dispatchers.getIO());
        register("", AdPlayerScope.class, new ServiceProviderInitialize1Lambda179(registry));
        // The same lambda class builds both the ad player scope and the offerwall scope.
        register("offerwall_scope", CoroutineScope.class, new ServiceProviderInitialize1Lambda179(registry));
        register("", FocusRepository.class, new ServiceProviderInitialize1Lambda201(registry));
        CoroutineDispatcher main = resolve("main_dispatcher", CoroutineDispatcher.class);
        assertSame(Dispatchers.getMain(), main);

        // The player gets its two repositories from the leaves and the default dispatcher. Its
        // scope is the very AdPlayerScope that resolving the key returns again, and that scope
        // also runs on the default dispatcher.
        CommonGetAdPlayer adPlayer = (CommonGetAdPlayer) new ServiceProviderInitialize1Lambda185(registry).invoke();
        assertSame(leaves.get(DeviceInfoRepository.class), adPlayer.getDeviceInfoRepository());
        assertSame(leaves.get(LifecycleDataSource.class), adPlayer.getLifecycleDataSource());
        assertSame(Dispatchers.getDefault(), adPlayer.getDispatcher());
        assertSame(resolve("", AdPlayerScope.class), adPlayer.getScope());
        assertSame(Dispatchers.getDefault(), ((AdPlayerScope) adPlayer.getScope()).getDispatcher());

        // AndroidLoad holds the "ad_req" policy and the registered gateway client.
        AndroidLoad load = (AndroidLoad) new ServiceProviderInitialize1Lambda182(registry).invoke();
        assertSame(resolve("ad_req", GetRequestPolicy.class), load.getGetRequestPolicy());
        assertSame(leaves.get(GatewayClient.class), load.getGatewayClient());

        // The container runs on the main and default dispatchers and holds the registered web view
        // client.
        AndroidGetWebViewContainerUseCase container = new ServiceProviderInitialize1Lambda181(registry).invoke();
        assertSame(main, container.getMainDispatcher());
        assertSame(Dispatchers.getDefault(), container.getDefaultDispatcher());
        assertSame(leaves.get(AndroidWebViewClient.class), container.getWebViewClient());

        // The error handler runs on the IO dispatcher and holds the registered metrics sender.
        SDKErrorHandler errors = (SDKErrorHandler) new ServiceProviderInitialize1Lambda160(registry).invoke();
        assertSame(Dispatchers.getIO(), errors.getIoDispatcher());
        assertSame(leaves.get(SDKMetricsSender.class), errors.getSdkMetricsSender());

        // Resolving FocusRepository again returns the very instance the counters hold, and that
        // repository holds the registered lifecycle-flow leaf.
        AndroidHandleFocusCounters focus = new ServiceProviderInitialize1Lambda204(registry).invoke();
        assertSame(resolve("", FocusRepository.class), focus.getFocusRepository());
        assertSame(leaves.get(AndroidGetLifecycleFlow.class), focus.getFocusRepository().getGetLifecycleFlow());
        // The safe callback runs on the main dispatcher; the timer and Lambda211's product run on
        // the default one.
        assertSame(main, ((CommonSafeCallbackInvoke) new ServiceProviderInitialize1Lambda190(registry).invoke()).getDispatcher());
        assertSame(Dispatchers.getDefault(), ((CommonCoroutineTimer) new ServiceProviderInitialize1Lambda192(registry).invoke()).getDispatcher());
        assertSame(Dispatchers.getDefault(), new ServiceProviderInitialize1Lambda211(registry).invoke().getDispatcher());
        // The bridge's scope is the one resolved under "offerwall_scope".
        OfferwallAdapterBridge offerwall = new ServiceProviderInitialize1Lambda205(registry).invoke();
        assertSame(resolve("offerwall_scope", CoroutineScope.class), offerwall.getScope());
        // The module's lambda returns a job that is still active when checked.
        Job job = new ServiceProviderInitialize1Lambda15(module, registry).invoke();
        assertTrue(job.isActive());
    }

    @Test
    public void dataStoresKeepWhatIsWrittenAndRunTheGlInfoMigration() throws Exception {
        leaf(Context.class, RuntimeEnvironment.getApplication());
        // The data store lambdas resolve the IO dispatcher, so it is registered before any store
        // is built.
        register("io_dispatcher", CoroutineDispatcher.class, () -> Dispatchers.getIO());
        // The migration runs only on a store whose data is empty, and replaces that data with the
        // "gl-info" bytes.
        register("glinfo", DataMigration.class, () -> new DataMigration<ByteStringStore>() {
            @Override
            public Object shouldMigrate(ByteStringStore current, Continuation<? super Boolean> continuation) {
                return current.getData().length == 0;
            }

            @Override
            public Object migrate(ByteStringStore current, Continuation<? super ByteStringStore> continuation) {
                return new ByteStringStore("gl-info".getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public Object cleanUp(Continuation<? super Unit> continuation) {
                return Unit.INSTANCE;
            }
        });
        DataStore<ByteStringStore> privacy = new ServiceProviderInitialize1Lambda17(module, registry).invoke();
        // updateData is a suspend call, so it runs inside runBlocking on the IO dispatcher.
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) ->
                privacy.updateData((current, c) -> new ByteStringStore("consent".getBytes(StandardCharsets.UTF_8)), continuation));
        // A read after the write returns exactly the "consent" bytes.
        assertArrayEquals("consent".getBytes(StandardCharsets.UTF_8), first(privacy).getData());
        // The stores from Lambda19 and Lambda21 start empty and stay empty, so they do not apply
        // the glinfo migration.
        assertEquals(0, first(new ServiceProviderInitialize1Lambda19(module, registry).invoke()).getData().length);
        assertEquals(0, first(new ServiceProviderInitialize1Lambda21(module, registry).invoke()).getData().length);
        // Lambda23's store applies it, so its first read already holds the migrated bytes.
        assertArrayEquals("gl-info".getBytes(StandardCharsets.UTF_8),
                first(new ServiceProviderInitialize1Lambda23(module, registry).invoke()).getData());
    }

    /**
     * Blocks on the IO dispatcher until the store's data flow emits its first value.
     */
    static ByteStringStore first(DataStore<ByteStringStore> store) throws InterruptedException {
        return BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) -> FlowKt.first(store.getData(), continuation));
    }
}
