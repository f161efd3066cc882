package kae;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Build tool, not app code: registers kotlin-android-extensions' synthetic view properties and @Parcelize.
 * The shipped registrar of Kotlin 1.8+ first reports "no longer supported" as an error; this one skips that
 * report and registers the same two extensions.
 */
public class AndroidExtensionsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerParcelExtensions(project);
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }

    public boolean getSupportsK2() {
        return false;
    }
}
