/*
 * The phone's class loading, played by Robolectric: the app ships Apache HttpClient 4.5, which must win over the
 * old org.apache.http classes inside android-all, as it does in the app's own build. card.io (under PayPal's SDK) ships
 * Java 7 classes without stack map frames, which a phone's dex verifier accepts and the JVM's does not: instrumenting
 * them lets Robolectric write the frames.
 */
package backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").addInstrumentedPackage("io.card.").build();
    }
}
