package jc.lib.io.net.webserver.servlets;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import jc.lib.io.net.webserver.servlets.annotation.JcAServletAddresses;
import jc.lib.lang.variable.injection.JcInjectableRegister;

/** Maps addresses to servlet classes and hands out servlet instances with their injections filled. */
public class JcServletsManager<TServlet> {

	private final Class<TServlet>					mServletClass;
	private final HashMap<String, Class<TServlet>>	mAddress2Servlet	= new HashMap<>();
	private Class<?>								mLastBaseSearchClass;

	public JcServletsManager(final Class<TServlet> pServletClass) {
		mServletClass = pServletClass;
	}

	@SuppressWarnings("unchecked")
	public synchronized void addServletClasses(final Collection<Class<?>> pClasses) {
		for (final Class<?> cls : pClasses) {
			final JcAServletAddresses addresses = cls.getAnnotation(JcAServletAddresses.class);
			if (addresses == null || !mServletClass.isAssignableFrom(cls)) continue;
			for (final String address : addresses.value()) {
				mAddress2Servlet.put(address, (Class<TServlet>) cls);
			}
		}
	}

	/** Adds the annotated servlet classes in the package of the base class (the servlet type's if null) and below, from a class folder or a jar. */
	public void findServlets(final Class<?> pBaseSearchClass) throws ClassNotFoundException, IOException, URISyntaxException {
		final Class<?> base = pBaseSearchClass == null ? mServletClass : pBaseSearchClass;
		mLastBaseSearchClass = base;
		final String packagePath = base.getPackageName().replace('.', '/');
		final File location = new File(base.getProtectionDomain().getCodeSource().getLocation().toURI());

		final ArrayList<String> classFiles = new ArrayList<>();
		if (location.isDirectory()) {
			final Path root = location.toPath();
			try (Stream<Path> paths = Files.walk(root.resolve(packagePath))) {
				paths.forEach(p -> classFiles.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
			}
		} else {
			try (JarFile jar = new JarFile(location)) {
				for (final JarEntry entry : Collections.list(jar.entries())) {
					classFiles.add(entry.getName());
				}
			}
		}

		final ArrayList<Class<?>> found = new ArrayList<>();
		for (final String name : classFiles) {
			if (!name.startsWith(packagePath + "/") || !name.endsWith(".class")) continue; //$NON-NLS-1$ //$NON-NLS-2$
			final Class<?> cls = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, base.getClassLoader());
			if (!cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) found.add(cls);
		}
		addServletClasses(found);
	}

	/** Searches again as the last search did; does nothing if there was none. */
	public void findServlets() throws ClassNotFoundException, IOException, URISyntaxException {
		if (mLastBaseSearchClass != null) findServlets(mLastBaseSearchClass);
	}

	public synchronized void clear() {
		mAddress2Servlet.clear();
	}

	public synchronized HashMap<String, Class<TServlet>> getAddress2ServletMap() {
		return new HashMap<>(mAddress2Servlet);
	}

	/** @return a new instance of the servlet mapped to exactly this address, its injections filled, or null */
	public TServlet getServletInstace(final String pAddress) throws ReflectiveOperationException {
		final Class<TServlet> cls;
		synchronized (this) {
			cls = mAddress2Servlet.get(pAddress);
		}
		if (cls == null) return null;
		final TServlet servlet = cls.getDeclaredConstructor().newInstance();
		JcInjectableRegister.injectInstancesInto(servlet);
		return servlet;
	}

}
