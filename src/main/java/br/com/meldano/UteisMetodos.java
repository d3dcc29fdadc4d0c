package br.com.meldano;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Metodos de apoio por reflexao, bytes e linha de comando.
 */
public class UteisMetodos {

    /**
     * Os getters do bean: publicos, fora de Object, nome iniciado por "get" e sem parametros,
     * ordenados por {@link SortedMethod}.
     */
    public static Method[] getMethods(Class cls) {
        List<Method> list = new ArrayList<Method>();
        for (Method m : cls.getMethods()) {
            if (m.getDeclaringClass() != Object.class && m.getName().startsWith("get") && m.getParameterCount() == 0) {
                list.add(m);
            }
        }
        return sort(list);
    }

    /**
     * Os metodos publicos do bean, fora de Object, com o tipo de retorno dado, ordenados por
     * {@link SortedMethod}.
     */
    public static Method[] getMethods(Class cls, Class returnType) {
        List<Method> list = new ArrayList<Method>();
        for (Method m : cls.getMethods()) {
            if (m.getDeclaringClass() != Object.class && m.getReturnType().equals(returnType)) {
                list.add(m);
            }
        }
        return sort(list);
    }

    /**
     * Pelo valor de SortedMethod; os metodos sem a anotacao vem depois; empates pelo nome.
     */
    private static Method[] sort(List<Method> list) {
        Comparator<Method> order = Comparator.comparingInt((Method m) -> m.isAnnotationPresent(SortedMethod.class)
                ? m.getAnnotation(SortedMethod.class).value() : Integer.MAX_VALUE);
        list.sort(order.thenComparing(Method::getName));
        return list.toArray(new Method[list.size()]);
    }

    public static String capitalize(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * O tipo primitivo de uma classe wrapper (Integer da int); qualquer outra classe volta igual.
     */
    public static Class getPrimitiveType(Class cls) {
        return MethodType.methodType(cls).unwrap().returnType();
    }

    public static byte[] objectToByte(Object obj) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        os.close();
        return out.toByteArray();
    }

    /**
     * Copia cada atributo nao estatico, privados e herdados inclusive, sem passar pelos setters.
     */
    public static void copyAttributes(Object from, Object to) {
        for (Class c = from.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }

    public static byte[] toByte(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return toByte(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] toByte(InputStream in) {
        try {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] addArray(String[] a, String[] b) {
        String[] value = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, value, a.length, b.length);
        return value;
    }

    /**
     * Executa a linha de comando e espera o fim. A linha e dividida nos espacos fora de aspas
     * duplas, e as aspas sao retiradas.
     */
    public static void runCMD(String line) throws Exception {
        List<String> cmd = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            cmd.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int exit = p.waitFor();
        if (exit != 0) {
            throw new Exception("exit " + exit + ": " + line);
        }
    }

}
