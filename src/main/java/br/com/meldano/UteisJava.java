package br.com.meldano;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URI;
import java.security.SecureClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class UteisJava {

  /**
   * Builds source text for a class with one private field per method from UteisMetodos.getMethods,
   * typed by the method's return type. The "get" prefix is removed before lowercasing, so
   * getBudget yields "budget" before capitalize. Lines are separated by '\r'.
   */
  public static String getJavaCode(Class cls) {
    if (cls == null) {
      return null;
    }
    Method[] listGET = UteisMetodos.getMethods(cls);

    String declare = "";
    for (Method get : listGET) {
      String atributo = get.getName().replaceAll("^get", "");
      atributo = UteisMetodos.capitalize(atributo.toLowerCase());
      Class typeReturn = get.getReturnType();
      String type = typeReturn.getSimpleName();
      declare += '\r' + "\tprivate " + type + " " + atributo + ";";
    }
    String classe = "\r" + "public class " + cls.getSimpleName() + " {" + '\r';
    classe += declare + '\r' + "}";

    return classe;
  }

  public static Class getJavaCompiler(File entity) throws Exception {
    if (entity == null) {
      return null;
    }
    String code = UteisFile.readByte(entity);
    if (code == null) {
      throw new Exception("Code not found" + entity);
    }

    // derive the fully qualified class name from the path below src/ or java/
    String entityPack = entity.getPath();
    // The greedy match strips up to the last src or java directory:
    // .../src/main/java/br/com/Foo.java gives br.com.Foo.
    entityPack = entityPack.replaceAll(".*(src|java)\\" + File.separator, "");
    entityPack = entityPack.replace(File.separator, ".");
    entityPack = entityPack.replace(".java", "");
    Class cls = UteisJava.getJavaCompiler(entityPack, code);

    if (cls == null) {
      throw new Exception("JavaCompiler erro");
    }
    return cls;
  }

  /**
   * Compiles the source in memory and loads class cls from it. Returns null when compilation fails
   * or the class is not found. Diagnostics are collected but not reported. A JDK is required:
   * without a system compiler, getSystemJavaCompiler returns null and this throws
   * NullPointerException.
   */
  public static Class getJavaCompiler(String cls, String codeJava) {
    JavaFileObject file = new UteisJava.JavaSource(cls, codeJava);

    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    Iterable<? extends JavaFileObject> compilationUnits = Arrays.asList(file);

    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();

    // This is the nested JavaFileManager, which shadows javax.tools.JavaFileManager here.
    JavaFileManager fileManager = new UteisJava.JavaFileManager(compiler.getStandardFileManager(diagnostics, null, null));

    JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics, null, null, compilationUnits);

    boolean success = task.call();
    try {
      fileManager.close();
    } catch (IOException e) {
    }
    if (!success) {
      return null;
    }

    try {
      ClassLoader classLoader = fileManager.getClassLoader(null);
      return classLoader.loadClass(cls);
    } catch (ClassNotFoundException e) {
      System.err.println("Class not found: " + e);
    }
    return null;
  }

  /**
   * Keeps every class file the compiler writes by its class name, so nested and anonymous classes
   * load too.
   */
  public static class JavaFileManager extends ForwardingJavaFileManager {

    private Map<String, JavaSource> javaClassObject = new HashMap<String, JavaSource>();

    public JavaFileManager(StandardJavaFileManager standardManager) {
      super(standardManager);
    }

    @Override
    public ClassLoader getClassLoader(javax.tools.JavaFileManager.Location location) {
      // A new loader is made on every call. findClass is reached only after the parent loaders
      // fail, so a class of the same name on the classpath wins. Each name is defined from its own
      // class file.
      return new SecureClassLoader() {

        @Override
        protected Class<?> findClass(final String name) throws ClassNotFoundException {
          if (!javaClassObject.containsKey(name)) {
            throw new ClassNotFoundException(name);
          }
          final byte[] b = javaClassObject.get(name).getBytes();
          return super.defineClass(name, b, 0, b.length);
        }
      };
    }

    @Override
    public JavaFileObject getJavaFileForOutput(javax.tools.JavaFileManager.Location location, final String className, JavaFileObject.Kind kind, FileObject sibling) throws IOException {
      javaClassObject.put(className, new JavaSource(className, kind));
      return javaClassObject.get(className);
    }

  }

  public static class JavaSource extends SimpleJavaFileObject {

    protected final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    public String code = null;

    public JavaSource(String name, Kind kind) {
      super(URI.create("string:///" + name.replace('.', '/') + kind.extension), kind);

    }

    public JavaSource(String name, String code) {
      super(URI.create("string:///" + name.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
      this.code = code;
    }

    public byte[] getBytes() {
      return bos.toByteArray();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
      // The same stream is returned on every call, so repeated opens append to earlier output.
      return bos;
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
      return code;
    }
  }

  /**
   * Writes one wrapper method per public method of c, including those inherited from Object, each
   * calling new <simple name>(conn).<method>(<args>). Return types that
   * UteisMetodos.getPrimitiveType does not map to a primitive become byte[] through
   * UteisMetodos.objectToByte; a void method's call is not returned. Any exception is printed,
   * which can leave the file partly written. getMethods returns methods in no particular order.
   */
  public static void write(File fwrite, Class c) {
    fwrite.delete();
    try {
      FileWriter fileWriter = new FileWriter(fwrite);
      Class type = null;
      String value;
      for (Method m : c.getMethods()) {
        String mod = "public";
        type = UteisMetodos.getPrimitiveType(m.getReturnType());
        if (!type.isPrimitive()) {
          type = byte[].class;
        }
        value = "\n" + mod + " " + type.getSimpleName() + " " + m.getName() + "(" + getParam(m) + "){" + '\n';
        String corpo = "new " + c.getSimpleName() + "(conn)." + m.getName() + "(" + getParam2(m) + ")";
        if (type.getSimpleName().indexOf(byte.class.getSimpleName()) > -1) {
          corpo = "UteisMetodos.objectToByte(" + corpo + ")";
        }

        if (type != void.class) {
          corpo = "return " + corpo;
        }
        value += corpo + ";" + '\n' + "}";
        fileWriter.write('\n' + value);
        fileWriter.flush();

      }
      fileWriter.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gives "Type name" pairs separated by commas, or an empty string for no parameters. Names are
   * arg0, arg1 and so on unless the class was compiled with -parameters.
   */
  public static String getParam(Method m) {
    String value = "";
    for (Parameter p : m.getParameters()) {
      value += "," + p.getType().getSimpleName() + " " + p.getName();
    }
    return value.replaceFirst(",", "");
  }

  public static String getParam2(Method m) {
    String value = "";
    for (Parameter p : m.getParameters()) {
      value += "," + p.getName();
    }
    return value.replaceFirst(",", "");
  }

}
