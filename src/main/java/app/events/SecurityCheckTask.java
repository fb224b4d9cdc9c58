/*
 * Bundles many small callbacks into one class, where the taskType number picks the branch that
 * each interface method runs, and owner and payload are cast to whatever that branch needs. run
 * performs device integrity checks (types 0 to 5 plus a default) and reports findings through its
 * owner, returning a CheckResult of three flags. execute deletes stored events or records
 * dropped-payload counts, and f builds a component either as a library version or inside a trace
 * section. k and g continue config tasks by caching settings, saving fetch status or handling a
 * realtime connection's response, and onEvent passes each event to owner and then payload. An
 * instance keeps only its three final fields, so all changes land on the objects it was given.
 */
package app.events;

import app.checks.Callable;
import app.checks.Listener;
import app.checks.Worker;
import app.components.Component;
import app.components.ComponentContainer;
import app.components.ComponentFactory;
import app.components.LibraryVersion;
import app.components.VersionExtractor;
import app.config.ConfigCache;
import app.config.ConfigContainer;
import app.config.ConfigFetchHandler;
import app.config.ConfigMetadata;
import app.config.FetchThrottledException;
import app.config.RealtimeClient;
import app.config.RemoteConfigServerException;
import app.metrics.DropReason;
import app.store.EventStore;
import app.store.StoreOperation;
import app.store.Uploader;
import app.tasks.Continuation;
import app.tasks.SettableTask;
import app.tasks.SuccessContinuation;
import app.tasks.Task;
import app.tasks.Tasks;
import app.util.AppLogger;
import app.util.PackageFlags;
import com.aheaditec.talsec_security.security.Natives;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import dalvik.system.DexClassLoader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Debug;
import android.os.Trace;
import android.provider.Settings;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One instance serves whichever interface its creator calls it through, and a taskType that
 * matches no case of the called method takes that method's default branch. Owner and payload must
 * therefore already have the types that branch casts to, or a ClassCastException follows.
 */
public final class SecurityCheckTask implements Callable, ComponentFactory, StoreOperation, SuccessContinuation, Continuation, EventListener {
    /**
     * Read by every switch: 8 for execute's delete, 0 to 5 for run's checks, 7 for f's version,
     * and 11 and 12 for g. Any other value takes each method's default branch.
     */
    public final int taskType;
    /**
     * First collaborator, whose type depends on taskType, for example a RootCheckParams for run
     * type 0 or a ConfigCache for k.
     */
    public final Object owner;
    /**
     * Second collaborator, usually the Context, data or task the branch works on. For onEvent it
     * must also be an EventListener.
     */
    public final Object payload;

    public SecurityCheckTask(Object owner, int taskType, Object payload) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
    }

    @Override // EventListener
    public final void onEvent(Event event) {
        // Owner hears the event first and payload second; if the owner's handler throws, payload
        // is not called.
        EventListener eventListener = (EventListener) this.owner;
        eventListener.onEvent(event);
        ((EventListener) this.payload).onEvent(event);
    }

    @Override // StoreOperation
    public final Object execute() {
        switch (this.taskType) {
            case 8: {
                EventStore eventStore = (EventStore) ((Uploader) this.owner).eventStore;
                Iterable events = (Iterable) this.payload;
                // Type 8 removes all given rows from the events table in one statement built from
                // their ids. An empty iterable returns without touching the database.
                if (events.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(events);
                    eventStore.getDatabase().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                Uploader uploader = (Uploader) this.owner;
                // Every other type reads payload as a map from key to Integer count and records
                // one drop per key, with the count widened to long. An empty map records nothing.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.payload).entrySet()) {
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    ((EventStore) uploader.metricsStore).recordDrops(count, DropReason.INVALID_PAYLOD, key);
                }
                return null;
            }
        }
    }

    @Override // Callable
    public final CheckResult run() {
        // Native helper that branches 0, 1 and 4 consult after their Java-side tests.
        final Natives natives = Natives.a;
        switch (this.taskType) {
            case 0: {
                // Type 0 runs its groups in order: installed packages, a native probe and a class
                // loaded from a file, then the stack of a forced exception, then paths read from a
                // per-process file. Results are tracked by which marker array, baseline or
                // sentinel, a variable refers to, and these are compared by reference, not by
                // content.
                final RootCheckParams params = (RootCheckParams) this.owner;
                final Context context = (Context) this.payload;
                params.getClass();
                final byte[] dexClass = RootCheckParams.dexClass;
                final PackageManager packageManager = context.getPackageManager();
                // Two package names decoded from stored bytes; each is looked up in turn.
                final ArrayList<String> list = new ArrayList<>(2);
                list.add(params.decode(RootCheckParams.packageA));
                list.add(params.decode(RootCheckParams.packageB));
                byte[] originalResult = RootCheckParams.baseline;
                // 1 means no listed package has been seen yet; it drops to 0 when
                // getApplicationInfo returns an entry.
                int noPackageFound = 1;
                byte[] compareResult = originalResult;
                for (int i = 0; i < list.size(); ++i) {
                    try {
                        ApplicationInfo applicationInfo;
                        // From API 33 the lookup takes its flags from PackageFlags, and older
                        // releases pass 0. A missing package throws NameNotFoundException, which
                        // the catch ignores, so the loop moves on to the next name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            applicationInfo = packageManager.getApplicationInfo(list.get(i), PackageFlags.getFlags());
                        }
                        else {
                            applicationInfo = packageManager.getApplicationInfo(list.get(i), 0);
                        }
                        if (applicationInfo != null) {
                            params.report(StringDecoder.decode(StringDecoder.unpack("BC52A519520428993376828E30808E")), StringDecoder.decode(StringDecoder.unpack((i == 0) ? "874AAF095C26" : "8C4FA2094D303B8C3B")) + StringDecoder.decode(StringDecoder.unpack("FF5CAF0F57267A973033818927CB8E89573F409F")));
                            noPackageFound = 0;
                        }
                        // A package found by name from the list passes this test too, so each hit
                        // both reports and sets compareResult to sentinel.
                        if (applicationInfo != null && list.contains(applicationInfo.packageName)) {
                            // draws again while noPackageFound is 0 and the draw is 0
                            while ((new Random().nextInt(originalResult.length) <= 0 || noPackageFound != 0) && noPackageFound == 0) {
                            }
                            compareResult = RootCheckParams.sentinel;
                            // Restores noPackageFound to 1 after the clear above, so the next listed
                            // package starts from the same state.
                            noPackageFound ^= 1;
                        }
                    }
                    catch (PackageManager.NameNotFoundException ex) {}
                }
                // True only when some lookup succeeded, because compareResult starts as the same
                // reference as originalResult.
                final boolean packageFound = originalResult != compareResult;
                boolean nativeFound;
                // A true result from natives.k counts as a finding and is reported with a fixed
                // detail string.
                if (natives.k()) {
                    params.report(StringDecoder.decode(StringDecoder.unpack("B649860850263BAB3B61838430A79483502E4B9BCF70")), StringDecoder.decode(StringDecoder.unpack("AB48B51F")));
                    nativeFound = true;
                }
                else {
                    nativeFound = false;
                }
                final boolean packageOrNativeFound = packageFound | nativeFound;
                byte[] loadedClassResult;
                try {
                    final File file = new File(StringDecoder.decode(StringDecoder.unpack("F049B9094D2737D73861948C279C92824F647D82CE641D6EA8F0DF7DF5C897DFBE48")));
                    // Runs only if the decoded file exists. It is loaded through a DexClassLoader
                    // whose optimized-code directory comes from context.getDir in private mode,
                    // and then a static no-argument method is called reflectively. A non-null
                    // return is reported with its text and yields sentinel, while a null return or
                    // a missing file yields baseline.
                    loadedClassCheck: {
                        if (file.exists()) {
                            final File dir = context.getDir(StringDecoder.decode(StringDecoder.unpack("BB5FB8")), Context.MODE_PRIVATE);
                            final DexClassLoader dexClassLoader = new DexClassLoader(file.getPath(), dir.getPath(), null, ClassLoader.getSystemClassLoader());
                            final String dexClassName = params.decode(dexClass);
                            final Method method = dexClassLoader.loadClass(dexClassName).getDeclaredMethod(StringDecoder.decode(StringDecoder.unpack("B85FB422492D299D3A4590933182929E")), new Class<?>[0]);
                            if (!method.isAccessible()) {
                                method.setAccessible(true);
                            }
                            // The method is invoked once for the null test and once more to build
                            // the report text.
                            if (method.invoke(null, new Object[0]) != null) {
                                params.report(StringDecoder.decode(StringDecoder.unpack("B649980A56313F9C087687922B8493B1522A4C9EC075146F")), StringDecoder.decode(StringDecoder.unpack("9955B5145D62028831609085629D988257224A9C81")) + method.invoke(null, new Object[0]).toString());
                                loadedClassResult = RootCheckParams.sentinel;
                                break loadedClassCheck;
                            }
                        }
                        loadedClassResult = RootCheckParams.baseline;
                    }
                }
                catch (Exception ex) {
                    StringDecoder.decode(StringDecoder.unpack("B649980A56313F9C087687922B8493B1522A4C9EC075146F"));
                    if (ex.getMessage() != null) {
                        ex.getMessage();
                    }
                    loadedClassResult = RootCheckParams.baseline;
                }
                // Combines the package, native and loaded-class results, and decides the first
                // flag of the returned CheckResult.
                final boolean firstGroupFound = packageOrNativeFound | loadedClassResult == RootCheckParams.sentinel;
                byte[] stackResult;
                try {
                    // The index is built from the lengths of the two marker arrays; with both
                    // lengths 2, for example, it is 2 + 1 - 4 = -1. An out-of-range index throws
                    // and the catch inspects where the call came from. An in-range index makes
                    // stackResult a fresh array that matches neither marker.
                    final byte probe = RootCheckParams.baseline[RootCheckParams.sentinel.length + 1 - RootCheckParams.baseline.length * RootCheckParams.sentinel.length];
                    stackResult = new byte[] { probe, probe, probe };
                }
                catch (Exception ex) {
                    // inspects the frames of the caught exception
                    final StackTraceElement[] stackTrace = ex.getStackTrace();
                    int frameworkHits = 0;
                    stackResult = RootCheckParams.baseline;
                    // Each frame is compared with decoded class and method names, which are
                    // decoded again for every frame. A match on the bridge method or either dex
                    // method reports and sets sentinel, and several matches in one trace can each
                    // report.
                    for (int frameCount = stackTrace.length, j = 0; j < frameCount; ++j) {
                        final StackTraceElement element = stackTrace[j];
                        // The counter rises only on matching frames, so this report fires once,
                        // when the second frameworkClass frame is seen, and not on later ones.
                        if (element.getClassName().equals(params.decode(RootCheckParams.frameworkClass)) && ++frameworkHits == 2) {
                            params.report(StringDecoder.decode(StringDecoder.unpack("BC52A51952112E993D78A193238898")), StringDecoder.decode(StringDecoder.unpack("8C4FA2094D303B8C3B339C92628A9E844D3D40")));
                            stackResult = RootCheckParams.sentinel;
                        }
                        if (element.getClassName().equals(params.decode(RootCheckParams.bridgeClass)) && element.getMethodName().equals(params.decode(RootCheckParams.bridgeMethod))) {
                            params.report(StringDecoder.decode(StringDecoder.unpack("BC52A51952112E993D78A193238898")), StringDecoder.decode(StringDecoder.unpack("B755AF115C267A8D2D7A9B8662B88892573F5793D572")));
                            stackResult = RootCheckParams.sentinel;
                        }
                        if (element.getClassName().equals(params.decode(dexClass)) && element.getMethodName().equals(params.decode(RootCheckParams.dexMethodA))) {
                            params.report(StringDecoder.decode(StringDecoder.unpack("BC52A51952112E993D78A193238898")), StringDecoder.decode(StringDecoder.unpack("874AAF095C267A912D33948236828B95")));
                            stackResult = RootCheckParams.sentinel;
                        }
                        if (element.getClassName().equals(params.decode(dexClass)) && element.getMethodName().equals(params.decode(RootCheckParams.dexMethodB))) {
                            params.report(StringDecoder.decode(StringDecoder.unpack("BC52A51952112E993D78A193238898")), StringDecoder.decode(StringDecoder.unpack("B755AF115C267A8D2D7A9B8662B38D9F572E41")));
                            stackResult = RootCheckParams.sentinel;
                        }
                    }
                }
                // The verdict here rests on stackResult, because originalResult still holds
                // baseline at this point and the path check below assigns it later.
                final boolean stackFound = originalResult == RootCheckParams.sentinel | stackResult == RootCheckParams.sentinel;
                BufferedReader bufferedReader = null;
                try {
                    // The path joins a decoded prefix, this process's pid and a decoded suffix.
                    // Only lines ending in one of two decoded endings add their last field, and
                    // duplicates collapse in the HashSet.
                    final String filePath = StringDecoder.decode(StringDecoder.unpack("F04AB2155A6D")) + android.os.Process.myPid() + StringDecoder.decode(StringDecoder.unpack("F057A10A4A"));
                    bufferedReader = new BufferedReader(new FileReader(filePath));
                    final HashSet<String> paths = new HashSet<>();
                    while (true) {
                        final String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (line.endsWith(StringDecoder.decode(StringDecoder.unpack("F149AF"))) || line.endsWith(StringDecoder.decode(StringDecoder.unpack("F150A108")))) {
                            // The path is the text after the last space, or the whole line when
                            // there is no space, since lastIndexOf then returns -1.
                            // -1.
                            paths.add(line.substring(line.lastIndexOf(' ') + 1));
                        }
                    }
                    // checkPaths turns the collected set into a marker. If reading fails first,
                    // originalResult keeps baseline.
                    originalResult = params.checkPaths(paths);
                }
                catch (Exception ex) {
                    StringDecoder.decode(StringDecoder.unpack("BB5FB41F5A3609903F6190850D899783652541B8C0650B4685E3D27CF6E4D7F8BA57AF0840"));
                    if (ex.getMessage() != null) {
                        ex.getMessage();
                    }
                }
                finally {
                    // Receives null when the FileReader constructor failed before a reader
                    // existed.
                    RootCheckParams.closeQuietly(bufferedReader);
                }
                // The first flag is true when the package, native and class checks found nothing,
                // and the second when neither the stack scan nor the path check gave sentinel.
                // This branch passes true as the third.
                return new CheckResult(!firstGroupFound, !(stackFound | originalResult == RootCheckParams.sentinel), true);
            }
            case 1: {
                final InstallerCheck installerCheck = (InstallerCheck) this.owner;
                final Context context = (Context) this.payload;
                final InstallerCheckConfig config = installerCheck.config;
                // Type 1 checks the installer name taken from config, and a null name is replaced
                // by a decoded default before prefix matching.
                String installer = (String) config.installerPackage;
                if (installer == null) {
                    installer = StringDecoder.decode(StringDecoder.unpack("BE5EA2"));
                }
                final boolean matchesFirstPrefix = installer.startsWith(StringDecoder.decode(StringDecoder.unpack("BC55AD54582C3E8A317A91CF348E93944D2542")));
                final boolean matchesSecondPrefix = installer.startsWith(StringDecoder.decode(StringDecoder.unpack("BC55AD5451373B8F3B7ADB80329B909156204086")));
                // The installer is allowed when its name starts with either fixed prefix or with
                // any configured one, and an empty configured array leaves only the two fixed
                // prefixes. Example: configured {"x.", "y."} and installer "y.store" make
                // matchesConfiguredPrefix true.
                final String[] allowedPrefixes = (String[]) config.allowedPrefixes;
                boolean matchesConfiguredPrefix = false;
                for (String prefix : allowedPrefixes) {
                    matchesConfiguredPrefix |= installer.startsWith(prefix);
                }
                boolean installerAllowed;
                if (!matchesSecondPrefix && !matchesFirstPrefix && !matchesConfiguredPrefix) {
                    installerAllowed = false;
                }
                else {
                    installerAllowed = true;
                }
                if (!installerAllowed) {
                    installerCheck.report(StringDecoder.decode(StringDecoder.unpack("AA54AF1C5F2B39913F7FBC8F319F9C9C482A519BCE792B659FF0D57C")), installer);
                }
                // The worker gets the allowed result, true for a permitted installer, before the
                // native check runs.
                installerCheck.worker.setFlag(CheckFlag.INSTALLER, installerAllowed);
                StringDecoder.decode(StringDecoder.unpack("BE56AC154E273EAB2A7C878431"));
                // natives.e returns null when it finds nothing. Any text it returns becomes the
                // detail of a second report and leaves the second flag false.
                final String nativeMessage = natives.e(context, allowedPrefixes);
                boolean nativeOk = false;
                if (nativeMessage != null) {
                    installerCheck.report(StringDecoder.decode(StringDecoder.unpack("AA54AF1C5F2B39913F7FBC8F319F9C9C482A519BCE792B659FF0D57CDCCCCDDCA95F")), nativeMessage);
                }
                else {
                    nativeOk = true;
                }
                return new CheckResult(installerAllowed, nativeOk, true);
            }
            case 2: {
                final DebuggerReporter debuggerReporter = (DebuggerReporter) this.owner;
                final Object context = this.payload;
                // Type 2 reports an attached debugger and a debuggable build separately, and
                // either one clears the first flag.
                debuggerReporter.getClass();
                boolean debuggerConnected;
                if (Debug.isDebuggerConnected()) {
                    debuggerReporter.report(StringDecoder.decode(StringDecoder.unpack("B649841F5B373D9F3B61B68E2C859893502E41")), StringDecoder.decode(StringDecoder.unpack("AB48B51F")));
                    debuggerConnected = true;
                }
                else {
                    debuggerConnected = false;
                }
                boolean debuggable;
                // FLAG_DEBUGGABLE comes from the app manifest, so this test reflects how the app
                // was built rather than a live session.
                if ((((Context) context).getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    debuggerReporter.report(StringDecoder.decode(StringDecoder.unpack("B649810A492E339B3F679C8E2CAD9191430E4B93C37B1D6E")), StringDecoder.decode(StringDecoder.unpack("AB48B51F")));
                    debuggable = true;
                }
                else {
                    debuggable = false;
                }
                final boolean debugged = debuggerConnected | debuggable;
                final String linePrefix = StringDecoder.decode(StringDecoder.unpack("8B48A1195C300A913A"));
                boolean traced = false;
                // Reads a decoded file through a 1000-char buffer, and try-with-resources closes
                // it even when parsing throws.
                try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(StringDecoder.decode(StringDecoder.unpack("F04AB2155A6D299D3275DA92368A898557")))), 1000)) {
                    String line;
                    // stops at the first line that starts with the prefix
                    do {
                        line = bufferedReader.readLine();
                    } while (line != null && (line.length() <= linePrefix.length() || !line.substring(0, linePrefix.length()).equalsIgnoreCase(linePrefix)));
                    // The value starts one character past the prefix, which skips a separator, and
                    // Integer.decode accepts decimal, 0x hex or leading-zero octal after trim.
                    // Example: prefix, separator, " 1234" gives 1234 > 0, so traced is set. A
                    // malformed number throws, and the catch keeps traced false.
                    if (line != null && Integer.decode(line.substring(linePrefix.length() + 1).trim()) > 0) {
                        debuggerReporter.report(StringDecoder.decode(StringDecoder.unpack("B75BB32E4B23399D2C439C85")), StringDecoder.decode(StringDecoder.unpack("AB48B51F")));
                        traced = true;
                    }
                }
                catch (Exception ex) {}
                // The first flag covers a connected debugger or a debuggable build, and the second
                // covers the value read from the file.
                return new CheckResult(!debugged, !traced, true);
            }
            case 3: {
                final DeveloperModeReporter developerModeReporter = (DeveloperModeReporter) this.owner;
                final Object context = this.payload;
                developerModeReporter.getClass();
                boolean threatDetected = false;
                // Type 3 reads a global secure setting with default 0, so a missing setting counts
                // as off, and only the exact value 1 counts as a threat. The other two flags are
                // fixed true.
                if (Settings.Secure.getInt(((Context) context).getContentResolver(), StringDecoder.decode(StringDecoder.unpack("BB5FB61F552D2A953B7D81BE318E89844D254281FE72166B88EED37D")), 0) == 1) {
                    developerModeReporter.report(StringDecoder.decode(StringDecoder.unpack("B649841F4F2736972E7687AC2D8F98B54A2A479EC473")), StringDecoder.decode(StringDecoder.unpack("AB48B51F")));
                    threatDetected = true;
                }
                return new CheckResult(!threatDetected, true, true);
            }
            case 4: {
                final Context context = (Context) this.payload;
                final SignatureChecker signatureChecker = (SignatureChecker) this.owner;
                signatureChecker.getClass();
                final Worker worker = signatureChecker.worker;
                // Type 4 clears the pending flag first, then runs the signature, package name,
                // native and installer checks in turn.
                worker.setFlag(CheckFlag.SIGNATURE_PENDING, false);
                Signature[] signatures;
                try {
                    final String packageName = context.getPackageName();
                    // A NameNotFoundException here gives an empty array, which takes the
                    // zero-signature path below.
                    signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                }
                catch (PackageManager.NameNotFoundException ex) {
                    signatures = new Signature[0];
                }
                final InstallerCheckConfig config = signatureChecker.config;
                boolean signatureInvalid;
                // Every path through this block ends with signatureInvalid = true, except a single
                // signature whose hash equals a configured hash, which breaks out with false. Zero
                // or several signatures report and fall through to true.
                signatureCheck: {
                    if (signatures.length == 0) {
                        signatureChecker.report(StringDecoder.decode(StringDecoder.unpack("BE4AB03357363F9F2C7A8198018398934F0E5780CE65")), StringDecoder.decode(StringDecoder.unpack("8A54A11855277A8C3133878436999495522E0581C870166B9EF7C47CBC")));
                    }
                    else if (signatures.length == 1) {
                        try {
                            final String hash = SignatureChecker.hashSignature(signatures[0]);
                            // Compared with equals against each configured hash in order; an empty
                            // configured array can never match.
                            for (String expected : (String[]) config.signatureHashes) {
                                if (expected.equals(hash)) {
                                    signatureInvalid = false;
                                    break signatureCheck;
                                }
                            }
                        }
                        catch (HashException ex) {
                            signatureChecker.report(StringDecoder.decode(StringDecoder.unpack("BE4AB03357363F9F2C7A8198018398934F0E5780CE65")), ex.getMessage());
                        }
                        // On a mismatch or a hash failure, the hash is reported. The signature
                        // bytes are then parsed by a CertificateFactory into an X509Certificate
                        // for a second report, and any failure there, including another hash
                        // error, becomes a plain report.
                        try {
                            signatureChecker.report(StringDecoder.decode(StringDecoder.unpack("B75BB33357343B943777A68825859C84513940B6C8701D799E")), SignatureChecker.hashSignature(signatures[0]));
                            final String certificateKey = StringDecoder.decode(StringDecoder.unpack("BC5FB20E5024339B3F6790A82C8D92"));
                            final Signature signature = signatures[0];
                            signatureChecker.reportCertificate(certificateKey, (X509Certificate) CertificateFactory.getInstance(StringDecoder.decode(StringDecoder.unpack("870FF043"))).generateCertificate(new ByteArrayInputStream(signature.toByteArray())));
                        }
                        catch (Exception ex) {
                            signatureChecker.report(StringDecoder.decode(StringDecoder.unpack("BE4AB03357363F9F2C7A8198018398934F0E5780CE65")), ex.getMessage());
                        }
                    }
                    else {
                        signatureChecker.report(StringDecoder.decode(StringDecoder.unpack("B75BB3374C2E2E912E7F90B22B8C9391503E5797D2")), StringDecoder.decode(StringDecoder.unpack("AB48B51F")));
                    }
                    signatureInvalid = true;
                }
                // The worker receives signatureInvalid, which is true on a problem, unlike the
                // installer flag in type 1, which is true on success.
                worker.setFlag(CheckFlag.SIGNATURE, signatureInvalid);
                final String packageName = context.getPackageName();
                final String[] allowedPackages = (String[]) config.allowedPackages;
                boolean packageUnknown = true;
                // Exact, case-sensitive match against the configured names; an empty array leaves
                // packageUnknown true and reports the real name.
                for (String allowedPackage : allowedPackages) {
                    if (allowedPackage.equals(packageName)) {
                        packageUnknown = false;
                        break;
                    }
                }
                if (packageUnknown) {
                    signatureChecker.report(StringDecoder.decode(StringDecoder.unpack("B654A3154B303F9B2A439482298A9A956A2A4897")), context.getPackageName());
                }
                final boolean packageOrSignatureInvalid = packageUnknown | signatureInvalid;
                AppLogger.info("BC55AE0E5C3A2E", "BEC72CFEED2956F776A6FA3B0BA887");
                // A non-null string from natives.d counts as a package finding. Any non-null Pair
                // from natives.a counts as a signature finding, even when its first element is
                // null, which only skips the report.
                final String nativePackage = natives.d(context, (String[]) config.allowedPackages);
                boolean nativePackageFound;
                if (nativePackage != null) {
                    signatureChecker.report(StringDecoder.decode(StringDecoder.unpack("B654A3154B303F9B2A439482298A9A956A2A4897EF760C639CE7")), nativePackage);
                    nativePackageFound = true;
                }
                else {
                    nativePackageFound = false;
                }
                StringDecoder.decode(StringDecoder.unpack("BC55AE0E5C3A2E"));
                final String[] signatureHashes = (String[]) config.signatureHashes;
                boolean nativeSignature = false;
                final Pair pair = natives.a(context, signatureHashes);
                if (pair != null) {
                    if (pair.first != null) {
                        signatureChecker.report(StringDecoder.decode(StringDecoder.unpack("B75BB33357343B943777A68825859C84513940B6C8701D799ECCD76DFBDBDC")), (String) pair.first);
                    }
                    nativeSignature = true;
                }
                final boolean nativeMismatch = nativePackageFound | nativeSignature;
                Boolean installerOk;
                try {
                    // API 28 and later use the modern installer check, and older releases use the
                    // legacy one. A NameNotFoundException from either reports a failure and yields
                    // FALSE.
                    installerOk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? signatureChecker.checkInstallerModern(context) : signatureChecker.checkInstallerLegacy(context);
                }
                catch (PackageManager.NameNotFoundException ex) {
                    signatureChecker.reportFailure(StringDecoder.decode(StringDecoder.unpack("BE4AB03357363F9F2C7A8198018398934F0E5780CE65")), ex.getMessage());
                    installerOk = Boolean.FALSE;
                }
                // The flags cover package and signature, the native results, and the installer;
                // each is true when its group passed.
                return new CheckResult(!packageOrSignatureInvalid, !nativeMismatch, installerOk);
            }
            case 5: {
                final Context context = (Context) this.payload;
                final EmulatorReporter emulatorReporter = (EmulatorReporter) this.owner;
                emulatorReporter.getClass();
                // Type 5 counts a threat only if the decoded class loads, exposes a public static
                // method taking Context and Listener, and the call, given a null listener, returns
                // without throwing. Any Throwable along the way, including a missing class, means
                // not detected.
                boolean detected = false;
                try {
                    final Class<?> probeClass = Class.forName(StringDecoder.decode(StringDecoder.unpack("BC55AD54582A3F993A7A818421C5899148384091FE641D699FF0DF6DEB83CAD0BC4FB2134D3B74992E7ADBB523878E9547")));
                    final Method method = probeClass.getMethod(StringDecoder.decode(StringDecoder.unpack("AC4EA1084D")), Context.class, Listener.class);
                    method.invoke(null, context, null);
                    emulatorReporter.report(StringDecoder.decode(StringDecoder.unpack("BE4AA9375C3632973A5D948C27A592846B294387D274197E8FE6")), StringDecoder.decode(StringDecoder.unpack("AB48B51F")));
                    detected = true;
                }
                catch (Throwable t) {}
                return new CheckResult(!detected, true, true);
            }
            default: {
                final VpnReporter vpnReporter = (VpnReporter) this.owner;
                vpnReporter.getClass();
                boolean vpnActive = false;
                // getSystemService(Class) and getActiveNetwork both need API 23 or later.
                final ConnectivityManager connectivityManager = ((Context) this.payload).getSystemService(ConnectivityManager.class);
                if (connectivityManager != null) {
                    final Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        // Only the active network is checked, and a null manager, network or
                        // capabilities counts as no VPN.
                        if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            vpnReporter.report(StringDecoder.decode(StringDecoder.unpack("B649960A57102F96307A9B86")), StringDecoder.decode(StringDecoder.unpack("AB48B51F")));
                            vpnActive = true;
                        }
                    }
                }
                // Only the first flag carries the VPN result; the other two are fixed true.
                return new CheckResult(!vpnActive, true, true);
            }
        }
    }

    @Override // ComponentFactory
    public final Object f(ComponentContainer container) {
        switch (this.taskType) {
            case 7:
                // Type 7 builds a LibraryVersion from owner as the name and the string the
                // extractor gets from the container's Context.
                Context context = (Context) container.get(Context.class);
                String id = ((VersionExtractor) this.payload).extract(context);
                return new LibraryVersion((String) this.owner, id);
            default:
                String sectionName = (String) this.owner;
                Component component = (Component) this.payload;
                // Other types run the wrapped component's factory inside a trace section named by
                // owner. The finally ends the section whether the factory returns or throws, so
                // sections on this thread stay paired.
                try {
                    Trace.beginSection(sectionName);
                    return component.factory.f(container);
                } finally {
                    Trace.endSection();
                }
        }
    }

    @Override // SuccessContinuation
    public final SettableTask k(Object obj) {
        // Stores a completed task holding the settings as the cache's current task, then returns
        // another completed task with the same settings. The incoming Void result is ignored.
        ConfigCache configCache = (ConfigCache) this.owner;
        ConfigContainer configSettings = (ConfigContainer) this.payload;
        Void unused = (Void) obj;
        // Writing under the cache's monitor lets readers that synchronize on it see either the old
        // task or the new one.
        synchronized (configCache) {
            configCache.cachedTask = Tasks.forResult(configSettings);
        }
        return Tasks.forResult(configSettings);
    }

    @Override // Continuation
    public final Object g(Task taskResult) {
        switch (this.taskType) {
            case 11:
                ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) this.owner;
                Date date = (Date) this.payload;
                configFetchHandler.getClass();
                boolean successful = taskResult.isSuccessful();
                ConfigMetadata configStorage = configFetchHandler.metadata;
                // Success stores -1 with the time from payload. A failure with
                // FetchThrottledException stores 2, and any other exception stores 1. A failure with
                // no exception leaves the stored status as it was.
                if (successful) {
                    synchronized (configStorage.lock) {
                        // Each write runs under configStorage.lock so concurrent writers don't
                        // interleave; apply writes asynchronously.
                        configStorage.preferences.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime()).apply();
                    }
                } else {
                    Exception exception = taskResult.getException();
                    if (exception != null) {
                        if (exception instanceof FetchThrottledException) {
                            synchronized (configStorage.lock) {
                                configStorage.preferences.edit().putInt("last_fetch_status", 2).apply();
                            }
                        } else {
                            synchronized (configStorage.lock) {
                                configStorage.preferences.edit().putInt("last_fetch_status", 1).apply();
                            }
                        }
                    }
                }
                // The incoming task is returned unchanged, so later continuations still see its
                // success or failure.
                return taskResult;
            case 12:
                HashMap map = (HashMap) this.payload;
                // Type 12 hands the finished task to fetch with 0L and the payload map, and
                // returns whatever fetch returns.
                return ((ConfigFetchHandler) this.owner).fetch(taskResult, 0L, map);
            default:
                RealtimeClient installationConfigSource = (RealtimeClient) this.owner;
                SettableTask connectionTask = (SettableTask) this.payload;
                HttpURLConnection httpURLConnection = null;
                Integer statusCode = null;
                try {
                    // Any other type handles the realtime connection task. A failed task is
                    // wrapped in an IOException, so it is logged and handled like a lost
                    // connection.
                    if (!connectionTask.isSuccessful()) {
                        throw new IOException(connectionTask.getException());
                    }
                    synchronized (installationConfigSource) {
                        // connecting is true only while a connection attempt runs; finally resets it.
                        installationConfigSource.connecting = true;
                    }
                    httpURLConnection = (HttpURLConnection) connectionTask.getResult();
                    // getResponseCode can throw IOException. statusCode is set only after it
                    // returns, so a failure here leaves it null and leads to a retry.
                    int responseCode = httpURLConnection.getResponseCode();
                    statusCode = responseCode;
                    // A 200 resets retriesLeft to 8 and clears the backoff before the stream
                    // listener starts on this connection.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        synchronized (installationConfigSource) {
                            installationConfigSource.retriesLeft = 8;
                        }
                        installationConfigSource.metadata.setBackoff(0, ConfigMetadata.NO_BACKOFF);
                        installationConfigSource.streamFor(httpURLConnection).listen();
                    }
                } catch (IOException e) {
                    // Only IOException is caught. Other exceptions still pass through finally,
                    // which closes the response and decides between backoff and reconnect.
                    LogInstrumentation.d("FirebaseRemoteConfig", "Exception connecting to real-time RC backend. Retrying the connection...", e);
                } finally {
                    RealtimeClient.closeResponse(httpURLConnection);
                    synchronized (installationConfigSource) {
                        installationConfigSource.connecting = false;
                    }
                    // No response code (null) means retry. The null test comes first, so
                    // statusCode.intValue() below is never reached on null.
                    boolean isRetryableStatus = statusCode == null || RealtimeClient.isRetryableCode(statusCode);
                    // Example: a failed connectionTask leaves statusCode null, so backOff runs
                    // with the current time and the else branch below then calls reconnect.
                    if (isRetryableStatus) {
                        installationConfigSource.backOff(new Date(System.currentTimeMillis()));
                    }
                    // Only a non-retryable, non-200 code becomes an error, and a 403 replaces the
                    // generic text with the server's error body. A 200 or a retried status goes on
                    // to reconnect().
                    if (!isRetryableStatus && statusCode.intValue() != HttpURLConnection.HTTP_OK) {
                        String format = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d", statusCode);
                        if (statusCode.intValue() == HttpURLConnection.HTTP_FORBIDDEN) {
                            format = RealtimeClient.readErrorText(httpURLConnection.getErrorStream());
                        }
                        installationConfigSource.notifyError(new RemoteConfigServerException(format, statusCode.intValue(), 0));
                    } else {
                        installationConfigSource.reconnect();
                    }
                }
                // Returns a completed task with a null result whatever happened above, so callers
                // learn nothing of the outcome from it.
                return Tasks.forResult(null);
        }
    }
}
