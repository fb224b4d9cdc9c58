/*
 * Robolectric tests that run SecurityCheckTask and DispatchTask with each detector or reporter and
 * a check type number. They assert on the three-part CheckResult text and on the reports map each
 * detector fills. Each test sets up device state through Robolectric shadows, files in the working
 * directory, system property overrides, an environment variable set by SystemLambda, and static
 * fields on RootIndicators, Natives.a and the fixture class. These statics and files outlive a
 * single test, so restore returns them to the clean state every test assumes.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import app.checks.Worker;

import com.aheaditec.talsec_security.security.Natives;
import com.github.stefanbirkner.systemlambda.SystemLambda;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    /**
     * Name of the environment variable that rootCheck points at a directory; the root check
     * reports a file placed there by giving that directory's path.
     */
    private static final String SEARCH_PATH = "8F7B9432";
    /**
     * Marker file whose presence keeps the root check clear; when it is missing, its name is
     * reported.
     */
    private static final String MARKER = "F05FB41916313F9B2B619C953BC4928445284080D564567083F2";
    /**
     * Fixture class run by the type-5 check; restore reaches its enabled field by reflection.
     */
    private static final String PROBED_CLASS = "BC55AD54582A3F993A7A818421C5899148384091FE641D699FF0DF6DEB83CAD0BC4FB2134D3B74992E7ADBB523878E9547";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every file written through write, deleted in restore.
     */
    private final List<File> created = new ArrayList<>();

    @After
    public void restore() throws Exception {
        // restore runs after every test, even one that failed midway, so no stray file changes the
        // next test.
        for (final File file : created) {
            Files.deleteIfExists(file.toPath());
        }
        // Static state is shared by all tests in the process, so it goes back to empty, false and
        // null here.
        RootIndicators.suspiciousNames = new String[0];
        Natives.a.rootHit = false;
        Natives.a.installerMessage = null;
        Class.forName(PROBED_CLASS).getField("enabled").setBoolean(null, false);
    }

    /**
     * Writes with the platform default charset; a relative path lands in the working directory.
     * The file is recorded for cleanup.
     */
    private File write(final String path, final String text) throws Exception {
        final File file = new File(path);
        Files.write(file.toPath(), text.getBytes());
        created.add(file);
        return file;
    }

    /**
     * Registers a minimal package in the shadow package manager so lookups by name find it.
     */
    private void install(final String packageName) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * SystemLambda sets the variable only while the lambda runs. The one-element array carries the
     * result out, because a lambda cannot assign a local.
     */
    private CheckResult rootCheck(final RootDetector detector, final File searchDir) throws Exception {
        final CheckResult[] result = new CheckResult[1];
        SystemLambda.withEnvironmentVariable(SEARCH_PATH, searchDir.getPath())
                .execute(() -> result[0] = new DispatchTask(detector, context, context.getPackageManager(), 0).run());
        return result[0];
    }

    @Test
    public void rootCheckReportsEachProbeGroup() throws Exception {
        // A fresh empty directory, so the first run finds nothing in it.
        final File searchDir = Files.createTempDirectory("bin").toFile();
        // With only the marker present, the first run must be clear on all three parts and must
        // report nothing.
        write(MARKER, "");
        final RootDetector clean = new RootDetector();
        final CheckResult allClear = rootCheck(clean, searchDir);
        assertEquals("CheckResult(true, true, true)", allClear.toString());
        assertTrue(clean.reports.isEmpty());

        // Now every probe group is tripped at once: the marker is removed, a file goes into the
        // search directory, a property is overridden, a listed package is installed and the native
        // hit is set.
        Files.delete(new File(MARKER).toPath());
        write(new File(searchDir, "AC4F").getPath(), "");
        ShadowSystemProperties.override("AD55EE1E5C202F9F3972978D27", "1");
        RootIndicators.suspiciousNames = new String[] {"listed.app"};
        install("listed.app");
        Natives.a.rootHit = true;
        final RootDetector detector = new RootDetector();
        final CheckResult hits = rootCheck(detector, searchDir);
        // Every part turns false. The reports give the search directory and the missing marker
        // name as values; the other probes are checked by key only.
        assertEquals("CheckResult(false, false, false)", hits.toString());
        assertEquals(searchDir.getPath(), detector.reports.get("B649930F762C0A992A7B"));
        assertEquals(MARKER, detector.reports.get("B6498F0E58013F8A2A7A9388218A899569225681C8791F"));
        assertTrue(detector.reports.containsKey("B75BB328562D2E913074A58021809C9741386C9CD263196686E7D2"));
        assertTrue(detector.reports.containsKey("AD55AF0E77232E912876"));
        assertTrue(detector.reports.containsKey("BC52A519521228972E7687953BAF9892512C4293C37B1D"));
    }

    @Test
    public void rootPropertyAloneFlagsRooted() throws Exception {
        // The marker keeps the file probes quiet, so only the property override can trip this run.
        write(MARKER, "");
        ShadowSystemProperties.override("AD55EE095C212F8A3B", "EF");
        final RootDetector detector = new RootDetector();
        // Only the first part is false, and the report keeps the property's value.
        assertEquals("CheckResult(false, true, true)", rootCheck(detector, Files.createTempDirectory("bin").toFile()).toString());
        assertEquals("EF", detector.reports.get("AD55EE095C212F8A3B"));
    }

    @Test
    public void forwardsEventsOwnerFirst() {
        final List<String> seen = new ArrayList<>();
        final Event event = new Event();
        // The first listener passed to the constructor runs before the one passed last.
        new SecurityCheckTask((EventListener) e -> seen.add("owner"), 0, (EventListener) e -> seen.add("payload")).onEvent(event);
        assertEquals(Arrays.asList("owner", "payload"), seen);
    }

    @Test
    public void hookCheckFlagsListedPackagesAndMappedLibraries() throws Exception {
        final RootCheckParams clean = new RootCheckParams();
        // With no package, name list or file set up, the type-0 task on RootCheckParams is clear.
        assertEquals("CheckResult(true, true, true)", new SecurityCheckTask(clean, 0, context).run().toString());

        // Installs the package whose name decode gives for packageB, so the package probe hits.
        install(clean.decode(RootCheckParams.packageB));
        RootIndicators.suspiciousNames = new String[] {"hooklib"};
        // The file name embeds this process's pid. Of its two lines, only the first names a path
        // containing the listed name, so only that path is reported.
        write("F04AB2155A6D" + android.os.Process.myPid() + "F057A10A4A", "7f00 r-xp 00 /data/hooklibF149AF\n7f01 r-xp 00 /data/plainF149AF\n");
        final RootCheckParams params = new RootCheckParams();
        // The package and library hits turn the first two parts false while the third stays true.
        assertEquals("CheckResult(false, false, true)", new SecurityCheckTask(params, 0, context).run().toString());
        assertTrue(params.reports.containsKey("BC52A519520428993376828E30808E"));
        assertEquals("/data/hooklibF149AF", params.reports.get("hooklib"));
    }

    @Test
    public void installerCheckAcceptsConfiguredPrefixesAndSetsTheFlag() {
        final Worker worker = new Worker();
        // Installer names starting with this prefix are accepted.
        final String[] prefixes = {"store."};
        final InstallerCheck accepted = new InstallerCheck(new InstallerCheckConfig("store.app", prefixes, null, null), worker);
        // store.app matches the prefix, so the type-1 check is clear, sets INSTALLER and reports
        // nothing.
        assertEquals("CheckResult(true, true, true)", new SecurityCheckTask(accepted, 1, context).run().toString());
        assertTrue(worker.flags.get(CheckFlag.INSTALLER));
        assertTrue(accepted.reports.isEmpty());

        Natives.a.installerMessage = "native";
        // The same worker is reused, so the rejecting run must clear the INSTALLER flag that the
        // first run set.
        final InstallerCheck unknown = new InstallerCheck(new InstallerCheckConfig("other.app", prefixes, null, null), worker);
        assertEquals("CheckResult(false, false, true)", new SecurityCheckTask(unknown, 1, context).run().toString());
        assertFalse(worker.flags.get(CheckFlag.INSTALLER));
        // other.app lacks the prefix, and the rejected installer name is the reported value.
        assertEquals("other.app", unknown.reports.get("AA54AF1C5F2B39913F7FBC8F319F9C9C482A519BCE792B659FF0D57C"));
    }

    @Test
    public void debuggerCheckFlagsDebuggableAndTracedApps() throws Exception {
        final String status = "F04AB2155A6D299D3275DA92368A898557";
        // A status file with 0 on its second line gives a clear result.
        write(status, "Name:\tapp\n8B48A1195C300A913A:\t0\n");
        assertEquals("CheckResult(true, true, true)", new SecurityCheckTask(new DebuggerReporter(), 2, context).run().toString());

        // The value becomes 5 and FLAG_DEBUGGABLE (2) is set on the app before the second run, so
        // either change may cause the hit.
        write(status, "Name:\tapp\n8B48A1195C300A913A:\t5\n");
        context.getApplicationInfo().flags |= 2;
        assertEquals("CheckResult(false, false, true)", new SecurityCheckTask(new DebuggerReporter(), 2, context).run().toString());
    }

    @Test
    public void developerModeCountsOnlyOne() {
        final String setting = "BB5FB61F552D2A953B7D81BE318E89844D254281FE72166B88EED37D";
        // The value 2 is not counted.
        Settings.Secure.putInt(context.getContentResolver(), setting, 2);
        assertTrue(new SecurityCheckTask(new DeveloperModeReporter(), 3, context).run().first);
        // Only the value 1 flags the check, and it produces exactly one report.
        Settings.Secure.putInt(context.getContentResolver(), setting, 1);
        final DeveloperModeReporter reporter = new DeveloperModeReporter();
        assertFalse(new SecurityCheckTask(reporter, 3, context).run().first);
        assertEquals(1, reporter.reports.size());
    }

    @Test
    public void signatureCheckMatchesHashAndPackage() throws Exception {
        final String packageName = context.getPackageName();
        final Signature signature = new Signature("0102");
        // Gives the app a single known signature so its hash can be computed below.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(packageName).signatures = new Signature[] {signature};
        // The installing and initiating packages are both store.app, which matches the accepted
        // prefix.
        shadowOf(context.getPackageManager()).setInstallSourceInfo(packageName, "store.app", "store.app");
        final String[] prefixes = {"store."};
        final Worker worker = new Worker();
        // The expected hash comes from the checker itself, so the test does not depend on its
        // format.
        final String hash = SignatureChecker.hashSignature(signature);

        // Matching hash, accepted installer and listed package give an all-clear result, with
        // neither signature flag set.
        final SignatureChecker valid = new SignatureChecker(new InstallerCheckConfig(null, prefixes, new String[] {hash}, new String[] {packageName}), worker);
        assertEquals("CheckResult(true, true, true)", new SecurityCheckTask(valid, 4, context).run().toString());
        assertFalse(worker.flags.get(CheckFlag.SIGNATURE));
        assertFalse(worker.flags.get(CheckFlag.SIGNATURE_PENDING));

        // A wrong hash with no accepted prefixes fails the first and third parts and sets
        // SIGNATURE. The app's real hash is the reported value.
        final SignatureChecker wrongHash = new SignatureChecker(new InstallerCheckConfig(null, new String[0], new String[] {"other"}, new String[] {packageName}), worker);
        assertEquals("CheckResult(false, true, false)", new SecurityCheckTask(wrongHash, 4, context).run().toString());
        assertTrue(worker.flags.get(CheckFlag.SIGNATURE));
        assertEquals(hash, wrongHash.reports.get("B75BB33357343B943777A68825859C84513940B6C8701D799E"));

        // A correct hash with the app's own package not listed fails, and the package name is
        // reported.
        final SignatureChecker unknownPackage = new SignatureChecker(new InstallerCheckConfig(null, prefixes, new String[] {hash}, new String[] {"other"}), worker);
        assertFalse(new SecurityCheckTask(unknownPackage, 4, context).run().first);
        assertEquals(packageName, unknownPackage.reports.get("B654A3154B303F9B2A439482298A9A956A2A4897"));
    }

    @Test
    public void classProbeHitsOnlyWhenItsMethodRuns() throws Exception {
        final EmulatorReporter reporter = new EmulatorReporter();
        // While disabled, the fixture method throws and the check stays clear.
        assertTrue(new SecurityCheckTask(reporter, 5, context).run().first);
        Class.forName(PROBED_CLASS).getField("enabled").setBoolean(null, true);
        // Once enabled, the method returns and the check hits. The reporter is reused, so a single
        // report shows the clear run added none.
        assertFalse(new SecurityCheckTask(reporter, 5, context).run().first);
        assertEquals(1, reporter.reports.size());
    }

    @Test
    public void vpnCheckFlagsOnlyAVpnTransport() {
        final ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // An active network with only a Wi-Fi transport must not count as a hit.
        final NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        assertTrue(new SecurityCheckTask(new VpnReporter(), 9, context).run().first);

        // Switching the active network to a VPN transport flags the type-9 check with one report.
        final NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), vpn);
        final VpnReporter reporter = new VpnReporter();
        assertFalse(new SecurityCheckTask(reporter, 9, context).run().first);
        assertEquals(1, reporter.reports.size());
    }
}
