// Stand-in piece of the host (tests only): the Robolectric runner for every test that draws. It keeps LWJGL
// (org.lwjgl.) out of the sandbox so that it loads once, through the application class loader: a second sandbox
// that loaded its own copy would break on LWJGL's native globals ("setFunctionMissingAddresses has been called").
package com.talrarel.coloringforadults.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class GlRunner extends RobolectricTestRunner {
    public GlRunner(Class<?> testClass) throws InitializationError { super(testClass); }

    @Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.lwjgl.").build();
    }
}
