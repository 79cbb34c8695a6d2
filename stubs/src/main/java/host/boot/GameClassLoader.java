// Stands in for the mod launcher / FML's transforming class loader: defines the classes of the
// classpath's directories (the mod and the stand-ins) after Mixin has transformed them; all
// classes from jars, and host.boot itself, come from the parent so there is one copy of each.
package host.boot;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

public final class GameClassLoader extends URLClassLoader {

    static {
        registerAsParallelCapable();
    }

    private final List<Path> directories = new ArrayList<>();
    private final List<CodeSource> sources = new ArrayList<>();

    public GameClassLoader() throws MalformedURLException {
        super(new URL[0], GameClassLoader.class.getClassLoader());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry).toAbsolutePath();
            URL url = path.toUri().toURL();
            addURL(url);
            if (Files.isDirectory(path)) {
                directories.add(path);
                sources.add(new CodeSource(url, (CodeSigner[]) null));
            }
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("host.boot.")) {
            return getParent().loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c != null) {
                return c;
            }
            String file = name.replace('.', '/') + ".class";
            for (int i = 0; i < directories.size(); i++) {
                Path path = directories.get(i).resolve(file);
                if (Files.isRegularFile(path)) {
                    byte[] bytes;
                    try {
                        bytes = Files.readAllBytes(path);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    // Only Mixin transforms the bytes here, whereas the mod launcher's loader also
                    // runs its other transformation services first.
                    bytes = MixinService.transformer().transformClassBytes(name, name, bytes);
                    return defineClass(name, bytes, 0, bytes.length, sources.get(i));
                }
            }
            // Classes from jars come from the parent untransformed, whereas the launcher's loader
            // transforms game classes as well.
            return getParent().loadClass(name);
        }
    }
}
