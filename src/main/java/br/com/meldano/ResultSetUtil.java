/*
 * Reads columns of a JDBC ResultSet by label and maps rows onto beans. Every lookup goes through
 * getValue, which turns a missing column or a read error into null and a Timestamp into
 * java.sql.Date. The typed getters then check the value's class and fall back to false, 0 or null
 * rather than converting. getData builds a bean through its no-argument constructor and feeds each
 * void method the getter chosen by its first parameter type, and hasColumn checks names against
 * the metadata.
 */
package br.com.meldano;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ResultSetUtil {

    private ResultSet resultSet;

    public ResultSetUtil(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    /**
     * A null or empty name and a label that findColumn cannot resolve both return null silently,
     * while a failing getObject is also printed. Because the cast to T is unchecked, a caller
     * expecting another type fails only where it uses the value.
     */
    public <T> T getValue(String campo) {
        int idx;
        try {
            if (campo == null || campo.isEmpty()) {
                return null;
            }
            idx = resultSet.findColumn(campo);
        } catch (SQLException ex) {
            return null;
        }
        Object value;
        try {
            value = resultSet.getObject(idx);
        } catch (SQLException ex) {
            System.out.println("erro getObject coluna: " + campo);
            System.out.println(ex);
            return null;
        }
        if (value == null) {
            return null;
        }
        // Timestamps come back as java.sql.Date with the same milliseconds, so getDate, getDateSql
        // and getTimestamp all accept timestamp columns.
        if (Timestamp.class.isInstance(value)) {
            value = new Date(((Timestamp) value).getTime());
        }
        return (T) value;
    }

    public Object getObject(String campo) {
        Object value = getValue(campo);
        if (!Object.class.isInstance(value)) {
            return null;
        }
        return value;
    }

    public boolean getBoolean(String campo) {
        Object value = getValue(campo);
        if (!Boolean.class.isInstance(value)) {
            return false;
        }
        return (boolean) value;
    }

    /**
     * Only an exact Integer passes: a Long or BigDecimal value yields 0, the same result as a
     * missing or null column.
     */
    public int getInt(String campo) {
        Object value = getValue(campo);
        if (!Integer.class.isInstance(value)) {
            return 0;
        }
        return (int) value;
    }

    public float getFloat(String campo) {
        Object value = getValue(campo);
        if (!Float.class.isInstance(value)) {
            return 0;
        }
        return (float) value;
    }

    /**
     * Accepts Double or BigDecimal, so NUMERIC columns read as double; a Float or any other class
     * gives 0.
     */
    public double getDouble(String campo) {
        Object value = getValue(campo);
        if (Double.class.isInstance(value)) {
            return (double) value;
        } else if (BigDecimal.class.isInstance(value)) {
            return ((BigDecimal) value).doubleValue();
        } else {
            return 0;
        }
    }

    public long getLong(String campo) {
        Object value = getValue(campo);
        if (!Long.class.isInstance(value)) {
            return 0;
        }
        return (Long) value;
    }

    public byte[] getBytes(String campo) {
        Object value = getValue(campo);
        if (!byte[].class.isInstance(value)) {
            return null;
        }
        return (byte[]) value;
    }

    public String getString(String campo) {
        Object value = getValue(campo);
        if (!String.class.isInstance(value)) {
            return null;
        }
        return (String) value;
    }

    public java.util.Date getDate(String campo) {
        Object value = getValue(campo);
        if (!java.util.Date.class.isInstance(value)) {
            return null;
        }
        return (java.util.Date) value;
    }

    /**
     * getValue has already turned a Timestamp into java.sql.Date, so this copies the milliseconds
     * into a plain java.util.Date, and precision below a millisecond is lost.
     */
    public java.util.Date getTimestamp(String campo) {
        Object value = getValue(campo);
        if (!java.util.Date.class.isInstance(value)) {
            return null;
        }
        return new java.util.Date(((java.util.Date) value).getTime());
    }

    public java.sql.Date getDateSql(String campo) {
        Object value = getValue(campo);
        if (!java.sql.Date.class.isInstance(value)) {
            return null;
        }
        return (java.sql.Date) value;
    }

    /**
     * Unlike the other getters, this reads the column straight through getBlob, so a wrong name
     * yields null through the caught exception. Blob positions start at 1 and the length is cast
     * to int. The bytes are decoded with the platform's default charset.
     */
    public String getBlob(String campo) {
        Object value;
        try {
            value = resultSet.getBlob(campo);
        } catch (SQLException ex) {
            return null;
        }
        if (!Blob.class.isInstance(value)) {
            return null;
        }
        Blob blob = (Blob) value;
        try {
            value = blob.getBytes(1, (int) blob.length());
        } catch (SQLException ex) {
            return null;
        }
        return new String((byte[]) value);
    }

    /**
     * Goes through getValue, so a byte array returned directly is accepted as is, and a Blob is
     * read whole from position 1.
     */
    public byte[] getBlobByte(String campo) {
        Object value = getValue(campo);
        if (byte[].class.isInstance(value)) {
            return (byte[]) value;
        }
        if (!Blob.class.isInstance(value)) {
            return null;
        }
        Blob blob = (Blob) value;
        try {
            value = blob.getBytes(1, (int) blob.length());
        } catch (SQLException ex) {
            return null;
        }
        return (byte[]) value;
    }

    /**
     * Returns null when the class lacks a usable public no-argument constructor. Otherwise the
     * bean is returned even if every setter failed.
     */
    public static <T> T getData(Class<T> cls, ResultSet rs) {
        Method[] listSet = UteisMetodos.getMethods(cls, void.class);
        ResultSetUtil resultSet = new ResultSetUtil(rs);

        Object bean;
        try {
            bean = cls.getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }

        for (Method method : listSet) {
            if (void.class.equals(method.getReturnType())) {
                String atributo = method.getName();
                // The column label is the method name without a set, get or is prefix, so setNome
                // reads the column Nome.
                atributo = atributo.replaceAll("^(set|get|is)", "");
                try {
                    // Each matching type check invokes the method with its typed getter, so boxed
                    // parameters receive 0 or false rather than null for a missing column. A void
                    // method with no parameters throws here, is printed by the catch and is
                    // skipped. A method whose parameter type is not listed is never called.
                    if (Integer.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getInt(atributo));
                    }
                    if (int.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getInt(atributo));
                    }
                    if (Double.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getDouble(atributo));
                    }
                    if (double.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getDouble(atributo));
                    }
                    if (Float.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getFloat(atributo));
                    }
                    if (float.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getFloat(atributo));
                    }
                    if (Long.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getLong(atributo));
                    }
                    if (long.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getLong(atributo));
                    }
                    if (Boolean.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getBoolean(atributo));
                    }
                    if (boolean.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getBoolean(atributo));
                    }
                    if (byte[].class.equals(method.getParameterTypes()[0])) {
                        // Wrapping the value in Object[] makes the array, or null, the single
                        // argument.
                        method.invoke(bean, new Object[]{resultSet.getBytes(atributo)});
                    }
                    if (String.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getString(atributo));
                    }
                    if (java.util.Date.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getDate(atributo));
                    }
                    if (java.sql.Date.class.equals(method.getParameterTypes()[0])) {
                        method.invoke(bean, resultSet.getDateSql(atributo));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return (T) bean;
    }

    /**
     * Each given name must equal a metadata column name exactly, including case. Passing no names
     * gives true, while a null element or a metadata error gives false.
     */
    public static boolean hasColumn(ResultSet rs, String... columnName) {
        if (columnName == null || rs == null) {
            return false;
        }
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int columns = rsmd.getColumnCount();
            for (String c : columnName) {
                boolean find = false;
                for (int i = 1; i <= columns; i++) {
                    if (c.equals(rsmd.getColumnName(i))) {
                        find = true;
                        break;
                    }
                }
                if (find == false) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

}
