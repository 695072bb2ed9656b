/*
 * Maps subclasses to database rows by reflection: each field declared on the runtime class is a
 * column, named by @Colonne or else by the field name, in the table named by @Table or else by the
 * class name. Insert, update and delete first run checkValueColumn against the field annotations.
 * They then build SQL from the fields whose column also appears in information_schema for that
 * table, and run it in a manual transaction. Reads create a fresh instance per row through the
 * no-arg constructor and copy each table column into its matching field, converting by field type.
 * Each operation either takes a caller's Connection or has an overload that opens one from
 * DBConnect and closes it afterward.
 */
package database;

import annotation.Colonne;
import annotation.Date;
import annotation.DateHeure;
import annotation.Decimal;
import annotation.Entier;
import annotation.Identifiant;
import annotation.Requis;
import annotation.Table;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method reflects on this.getClass() with getDeclaredFields, so only fields declared
 * directly on the concrete subclass take part; fields inherited from a parent class are never
 * read, validated or filled.
 */
public class ClassMAPTable {
    /**
     * Reads the live column list of the mapped table, in the order the driver returns rows. Every
     * write and read method uses this list as the filter deciding which fields are bound or
     * filled.
     */
    public List<String> getListColumnTable(Connection conn) throws SQLException {
        List<String> columns = new ArrayList<>();
        Class<?> clazz = this.getClass();

        Table tableAnnotation = clazz.getAnnotation(Table.class);
        // With no @Table, the simple class name is lowercased before the lookup. table_name is
        // compared exactly, so a name that matches nothing yields an empty list, and callers then
        // bind or fill no field.
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName().toLowerCase();

        String sql = "SELECT column_name FROM information_schema.columns WHERE table_name = ?";

        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, tableName);

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    columns.add(rs.getString("column_name"));
                }
            }
        }
        return columns;
    }

    /**
     * Validates the current field values against their annotations and throws on the first broken
     * rule, in declared-field order. insertToTable, deleteToTable and updateToTable call it before
     * building any SQL.
     */
    private void checkValueColumn() throws Exception {
        Class<?> clazz = this.getClass();
        Field[] fields = clazz.getDeclaredFields();
        boolean hasKey = false;
    
        for (Field field : fields) {
            // Without this, field.get would throw IllegalAccessException on private fields. These
            // Field objects come from a fresh getDeclaredFields call, so the flag does not carry
            // over to other methods.
            field.setAccessible(true);
            Object value = field.get(this); // Valeur du champ
            Class<?> type = field.getType(); // Type du champ (int, double, String, etc.)
    
            if (field.isAnnotationPresent(Identifiant.class)) {
                hasKey = true;
            }
    
            if (field.isAnnotationPresent(Requis.class)) {
                boolean isInvalid = false; // Null, vide, ou valeur par défaut
    
                // A null wrapper or object field annotated @Requis fails here before any
                // type-specific check.
                if (value == null) {
                    isInvalid = true;
                } else if (value instanceof String && ((String) value).trim().isEmpty()) {
                    isInvalid = true;
                } else if (type.isPrimitive()) {
                    if ((type == int.class && (int) value == 0) ||
                        (type == double.class && (double) value == 0.0) ||
                        (type == long.class && (long) value == 0L) ||
                        (type == float.class && (float) value == 0.0f) ||
                        (type == short.class && (short) value == 0) ||
                        (type == byte.class && (byte) value == 0) ||
                        (type == boolean.class && !(boolean) value)) {
                        isInvalid = true;
                    }
                }
    
                if (isInvalid) {
                    throw new Exception("Le champ " + field.getName() + " est requis et ne doit pas Ãªtre vide ou avoir sa valeur par dÃ©faut.");
                }
            }
    
            // Vérification des autres annotations...
            if (field.isAnnotationPresent(Entier.class) && value instanceof Integer) {
                // This runs only when the boxed value is an Integer, so int and Integer fields are
                // checked, while a null Integer or a long field is skipped. Bounds are inclusive:
                // min 1 and max 10 accept 1 and 10 and reject 0 and 11.
                Entier entierAnnot = field.getAnnotation(Entier.class);
                int val = (int) value;
                if (val < entierAnnot.min() || val > entierAnnot.max()) {
                    throw new Exception("Valeur de " + field.getName() + " hors limites");
                }
            }
    
            // Only Double values enter here, so a double or Double field is checked, while a float
            // or BigDecimal field annotated @Decimal is not.
            if (field.isAnnotationPresent(Decimal.class) && value instanceof Double) {
                Decimal decimalAnnot = field.getAnnotation(Decimal.class);
                double val = (double) value;
                // Digits are counted on the plain text of the absolute value, trailing zeros
                // dropped. 123.45 gives "123" and "45", so 3 and 2; -12.5 gives 2 and 1; 1.0 and
                // 1.0E7 have no decimal digit; 0.25 has no integer digit.
                String[] parts = BigDecimal.valueOf(Math.abs(val)).stripTrailingZeros().toPlainString().split("\\.");
                int intPartLength = parts[0].equals("0") ? 0 : parts[0].length();
                int decimalPartLength = parts.length > 1 ? parts[1].length() : 0;
    
                // The range is checked before the digit count, so an out-of-range value reports
                // the range error even when its format is also wrong.
                if (val < decimalAnnot.min() || val > decimalAnnot.max()) {
                    throw new Exception("Valeur de " + field.getName() + " hors limites");
                }
    
                // Integer digits may fill precision minus echelle places. With precision 5 and
                // echelle 2, 999.99 passes; 1234.5 has 4 integer digits, more than 3, and throws;
                // 12.345 has 3 decimals, more than 2, and throws.
                if (intPartLength > (decimalAnnot.precision() - decimalAnnot.echelle()) ||
                    decimalPartLength > decimalAnnot.echelle()) {
                    throw new Exception("Format incorrect pour " + field.getName() + ": dÃ©passement des limites de prÃ©cision/Ã©chelle");
                }
            }
    
            if (field.isAnnotationPresent(Date.class) && value instanceof String) {
                Date dateAnnot = field.getAnnotation(Date.class);
                // A new formatter is built per check from the annotation's pattern. Non-lenient
                // mode rejects out-of-range parts such as month 13 instead of rolling them over.
                // parse(String) reads from the start of the text and need not consume all of it.
                SimpleDateFormat sdf = new SimpleDateFormat(dateAnnot.format());
                sdf.setLenient(false);
                try {
                    sdf.parse((String) value);
                } catch (ParseException e) {
                    throw new Exception("Format de date incorrect pour " + field.getName());
                }
            }
    
            // This is the same rule with the @DateHeure pattern. A String field carrying both
            // annotations must satisfy both patterns.
            if (field.isAnnotationPresent(DateHeure.class) && value instanceof String) {
                DateHeure dateHeureAnnot = field.getAnnotation(DateHeure.class);
                SimpleDateFormat sdfDateHeure = new SimpleDateFormat(dateHeureAnnot.format());
                sdfDateHeure.setLenient(false);
                try {
                    sdfDateHeure.parse((String) value);
                } catch (ParseException e) {
                    throw new Exception("Format de date/heure incorrect pour " + field.getName());
                }
            }
        }
    
        // The key check comes after the loop, so a field-level failure is reported before a
        // missing @Identifiant.
        if (!hasKey) {
            throw new Exception("Un champ avec l'annotation @Identifiant est requis");
        }
    }
    

    public <T> T insertToTable(Connection conn) throws Exception {
        // Validation runs before any statement, so an invalid object never opens the transaction
        // below.
        checkValueColumn();

        Class<?> clazz = this.getClass();

        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();

        // This is a database round trip on the same connection. Fields whose column is not listed
        // are left out of both the SQL and the bindings.
        List<String> columns = getListColumnTable(conn);

        StringBuilder columnNames = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();
        Field[] fields = clazz.getDeclaredFields();
        Field idField = null;

        for (Field field : fields) {
            field.setAccessible(true);
            // The key field is excluded from the column list so the database assigns it. If
            // several fields carry @Identifiant, the last one found is kept for the write-back.
            if (field.isAnnotationPresent(Identifiant.class)) {
                idField = field;
                continue;
            }

            Colonne colonneAnnotation = field.getAnnotation(Colonne.class);
            String columnName = (colonneAnnotation != null) ? colonneAnnotation.value() : field.getName();

            if (columns.contains(columnName)) {
                columnNames.append(columnName).append(",");
                placeholders.append("?,");
            }
        }

        // This trims the trailing comma. With fields id (@Identifiant), nom and age and a table
        // holding all three, the SQL becomes INSERT INTO t (nom,age) VALUES (?,?).
        if (columnNames.length() > 0) {
            columnNames.setLength(columnNames.length() - 1);
        }
        if (placeholders.length() > 0) {
            placeholders.setLength(placeholders.length() - 1);
        }

        String sql = String.format("INSERT INTO %s (%s) VALUES (%s)", tableName, columnNames, placeholders);
        // Auto-commit is turned off so the insert and the key write-back commit or roll back
        // together.
        conn.setAutoCommit(false);

        try (PreparedStatement stmt = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            // This loop must apply the same filter in the same field order as the first, so that
            // the n-th ? receives the n-th listed column. It reuses the same Field array, whose
            // entries the first loop already made accessible.
            for (Field field : fields) {
                Colonne colonneAnnotation = field.getAnnotation(Colonne.class);
                String columnName = (colonneAnnotation != null) ? colonneAnnotation.value() : field.getName();

                if (!field.isAnnotationPresent(Identifiant.class) && columns.contains(columnName)) {
                    stmt.setObject(index++, field.get(this));
                }
            }

            stmt.executeUpdate();

            // Only the first column of the first generated-key row is used. With no key row, the
            // field keeps its current value.
            if (idField != null) {
                try (ResultSet generatedKeys = stmt.getGeneratedKeys()) {
                    if (generatedKeys.next()) {
                        // The key's Java type must be assignable to the field. A Long key set into
                        // an int field makes set throw IllegalArgumentException, which rolls back
                        // the insert.
                        idField.set(this, generatedKeys.getObject(1));
                    }
                }
            }

            conn.commit();
        } catch (Exception e) {
            // Any failure, including reflection errors, undoes the insert and is rethrown
            // unchanged.
            conn.rollback();
            throw e;
        } finally {
            // Auto-commit is restored on every path, leaving the caller's connection in
            // auto-commit mode even if it was off before the call.
            conn.setAutoCommit(true);
        }

        // This is an unchecked cast. The caller's T must match the runtime class, or the
        // ClassCastException surfaces at the call site.
        return (T) this;
    }

    public void deleteToTable(Connection conn) throws Exception {
        // Full validation runs even for a delete, so every @Requis field must be filled and every
        // format rule met before the row can be removed.
        checkValueColumn();

        Class<?> clazz = this.getClass();
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();

        Field idField = null;
        // Unlike insert and update, this takes the first @Identifiant field and stops.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Identifiant.class)) {
                idField = field;
                break;
            }
        }

        if (idField == null) {
            throw new Exception("Aucun champ Identifiant trouvÃ©.");
        }

        idField.setAccessible(true);
        Object key = idField.get(this);
        Colonne colonneAnnotation = idField.getAnnotation(Colonne.class);
        String idColumnName = (colonneAnnotation != null) ? colonneAnnotation.value() : idField.getName();
        // For a field id with no @Colonne in table client, this gives DELETE FROM client WHERE id
        // = ?. A key matching no row deletes nothing and raises no error.
        String sql = String.format("DELETE FROM %s WHERE %s = ?", tableName, idColumnName);

        conn.setAutoCommit(false);
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setObject(1, key);
            stmt.executeUpdate();
            conn.commit();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(true);
        }
    }

    public <T> T updateToTable(Connection conn) throws Exception {
        checkValueColumn();

        Class<?> clazz = this.getClass();
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();

        List<String> columns = getListColumnTable(conn);
        StringBuilder setClause = new StringBuilder();
        Field[] fields = clazz.getDeclaredFields();
        Field idField = null;

        for (Field field : fields) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(Identifiant.class)) {
                idField = field;
                continue;
            }

            Colonne colonneAnnotation = field.getAnnotation(Colonne.class);
            String columnName = (colonneAnnotation != null) ? colonneAnnotation.value() : field.getName();

            if (columns.contains(columnName)) {
                // Each kept field adds "col = ?,". For nom and age, the clause ends as nom = ?,age
                // = ? after the trim below.
                setClause.append(columnName).append(" = ?,");
            }
        }

        if (setClause.length() > 0) {
            setClause.setLength(setClause.length() - 1);
        }

        if (idField == null) {
            throw new Exception("Aucun champ Identifiant trouvÃ©.");
        }

        String idColumnName = (idField.getAnnotation(Colonne.class) != null)
                ? idField.getAnnotation(Colonne.class).value()
                : idField.getName();

        // Continuing the example: UPDATE t SET nom = ?,age = ? WHERE id = ?. Parameters 1 and 2
        // take the fields, and 3 takes the key.
        String sql = String.format("UPDATE %s SET %s WHERE %s = ?", tableName, setClause, idColumnName);

        conn.setAutoCommit(false);
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            int index = 1;
            for (Field field : fields) {
                Colonne colonneAnnotation = field.getAnnotation(Colonne.class);
                String columnName = (colonneAnnotation != null) ? colonneAnnotation.value() : field.getName();

                if (!field.isAnnotationPresent(Identifiant.class) && columns.contains(columnName)) {
                    stmt.setObject(index++, field.get(this));
                }
            }

            idField.setAccessible(true);
            // After the loop, index already points one past the last SET parameter, so the key
            // fills the WHERE placeholder.
            stmt.setObject(index, idField.get(this));
            stmt.executeUpdate();

            conn.commit();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(true);
        }

        return (T) this;
    }

    /**
     * Opens a connection from DBConnect, delegates, and closes it once the call returns or throws.
     * The delegate's commit or rollback has already run by then.
     */
    public <T> T insertToTable() throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            return insertToTable(conn);
        }
    }

    /**
     * This is the same open-delegate-close pattern as the insert overload.
     */
    public void deleteToTable() throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            deleteToTable(conn);
        }
    }

    /**
     * This is the same open-delegate-close pattern. The returned object is this instance, not a
     * copy.
     */
    public <T> T updateToTable() throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            return updateToTable(conn);
        }
    }

    /**
     * Loads every row of the mapped table into new instances of the runtime class. Fields without
     * a matching column keep their constructor values.
     */
    public <T> List<T> getAll(Connection conn) throws Exception {
        List<T> list = new ArrayList<>();
        Class<?> clazz = this.getClass();
    
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();
    
        String sql = "SELECT * FROM " + tableName;
    
        try (PreparedStatement stmt = conn.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery()) {
            // The column list is queried on the same connection while the first result set is
            // still open.
            List<String> columns = getListColumnTable(conn);
    
            while (rs.next()) {
                // The no-arg constructor must exist and be accessible from here, because no
                // setAccessible is applied to it.
                T instance = (T) clazz.getDeclaredConstructor().newInstance();
    
                // The loop walks the table's columns, not the result set's. A column with no
                // matching field is skipped.
                for (String columnName : columns) {
                    Field field = getFieldByColumnName(clazz, columnName);
                    if (field != null) {
                        field.setAccessible(true);
                        Class<?> fieldType = field.getType();
    
                        if (fieldType == int.class || fieldType == Integer.class) {
                            // getInt and getDouble return 0 for SQL NULL, so an Integer or Double
                            // field receives 0 rather than null.
                            field.set(instance, rs.getInt(columnName));
                        } else if (fieldType == double.class || fieldType == Double.class) {
                            field.set(instance, rs.getDouble(columnName));
                        } else if (fieldType == boolean.class || fieldType == Boolean.class) {

                            Object value = rs.getObject(columnName);
                            if (value instanceof Boolean) {
                                field.set(instance, rs.getBoolean(columnName));
                            } else {
                                
                                // A non-Boolean column is read as a number: 1 gives true, and
                                // anything else, including 2 or NULL, gives false.
                                field.set(instance, rs.getInt(columnName) == 1);
                            }
    
                        } else if (fieldType == java.sql.Date.class) {
                            field.set(instance, rs.getDate(columnName));

                        } else if (fieldType == java.sql.Timestamp.class) {
                            field.set(instance, rs.getTimestamp(columnName));
                            
                        } else if (fieldType == java.sql.Time.class) {
                            field.set(instance, rs.getTime(columnName));
                        } else {
                            
                            // The driver's object is set as is. If its type does not fit the
                            // field, set throws, and the error is wrapped below.
                            field.set(instance, rs.getObject(columnName));
                        }
                    }
                }
    
                list.add(instance);
            }
        } catch (Exception e) {
            // Every failure, whether SQL or reflection, is rethrown with the original message
            // appended and the original exception as cause.
            throw new Exception("Erreur lors de l'exÃ©cution de la requÃªte : " + e.getMessage(), e);
        }
    
        return list;
    }
    


// Méthode utilitaire pour trouver un champ grâce à son nom de colonne
private Field getFieldByColumnName(Class<?> clazz, String columnName) {
    // The comparison is exact and case-sensitive; the first declared field whose @Colonne value or
    // field name equals the column wins. null means no field maps, and every caller then skips
    // that column.
    for (Field field : clazz.getDeclaredFields()) {
        Colonne colonneAnnotation = field.getAnnotation(Colonne.class);
        String fieldColumnName = (colonneAnnotation != null) ? colonneAnnotation.value() : field.getName();

        if (fieldColumnName.equals(columnName)) {
            return field;
        }
    }
    return null;
}

    /**
     * Opens a connection from DBConnect, delegates, and closes it afterward.
     */
    public <T> List<T> getAll() throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            return getAll(conn);
        }
    }

    /**
     * Returns one page of rows, using the pagination syntax chosen by the database type DBConnect
     * reports, and maps them like getAll but with null-skipping.
     */
    public <T> List<T> getAllPaginate(Connection conn, int offset, int limit) throws Exception {
        List<T> list = new ArrayList<>();
        Class<?> clazz = this.getClass();

        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();
    
        String dbType = DBConnect.getDatabase(); // type de base de données utilisé
        String sql;
        
        // The switch compares exact lowercase strings, and a null type throws NullPointerException
        // at the switch itself.
        switch (dbType) {
            case "postgres":
            case "mysql":
                // offset 20 and limit 10 give LIMIT 10 OFFSET 20, which skips 20 rows and returns
                // up to 10.
                sql = "SELECT * FROM " + tableName + " LIMIT " + limit + " OFFSET " + offset;
                break;
            case "oracle":
                // The inner query keeps rows with ROWNUM up to offset + limit, 30 in the example,
                // and the outer filter keeps rnum above 20, giving rows 21 to 30. The extra rnum
                // column is never mapped because it is not a table column.
                sql = "SELECT * FROM (SELECT t.*, ROWNUM rnum FROM " + tableName + " t WHERE ROWNUM <= " + (offset + limit) + ") WHERE rnum > " + offset;
                break;
            default:
                // This is thrown before the try, so it reaches the caller unwrapped.
                throw new IllegalArgumentException("Type de base de donnÃ©es non supportÃ© : " + dbType);
        }
    
        try (PreparedStatement stmt = conn.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery()) {
                List<String> columns = getListColumnTable(conn);
    
            while (rs.next()) {
                T instance = (T) clazz.getDeclaredConstructor().newInstance();
                for (String columnName : columns) {
                    Field field = getFieldByColumnName(clazz, columnName);
                    if (field != null) {
                        field.setAccessible(true);
                        Object value = rs.getObject(columnName);
                        // A SQL NULL leaves the field at its constructor value. The method never
                        // sets null into a field.
                        if (value != null) {
                            if (field.getType().equals(java.sql.Date.class)) {
                                value = rs.getDate(columnName);
                            } else if (field.getType().equals(java.sql.Timestamp.class)) {
                                value = rs.getTimestamp(columnName);
                            } else if (field.getType().equals(java.sql.Time.class)) {
                                value = rs.getTime(columnName);
                            } else if (field.getType().equals(double.class) && value instanceof BigDecimal) {
                                value = ((BigDecimal) value).doubleValue();
                            } else if (field.getType().equals(boolean.class) && value instanceof Integer) {
                                value = (int) value == 1;
                            }
                            field.set(instance, value);
                        }
                    }
                }
    
                list.add(instance);
            }
        } catch (Exception e) {
            throw new Exception("Erreur lors de l'exÃ©cution de la requÃªte paginÃ©e : " + e.getMessage(), e);
        }
    
        return list;
    }
    

    public <T> List<T> getAllPaginate(int offset, int limit) throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            return getAllPaginate(conn, offset, limit);
        }
    }


    /**
     * Filters rows by one range per column: colonnes[i] pairs with valeurs[i] = {min, max}. A
     * missing bound, null or numeric zero, turns a range into a one-sided comparison, or drops it.
     */
    public <T> List<T> getAllBetweenValues(Connection conn, String[] colonnes, Object[][] valeurs) throws Exception {
        List<T> list = new ArrayList<>();
        Class<?> clazz = this.getClass();
    
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();
    
        // The arrays must be non-null and of equal length. This and the per-range checks throw
        // before the try, so they are not wrapped.
        if (colonnes == null || valeurs == null || colonnes.length != valeurs.length) {
            throw new IllegalArgumentException("Le nombre de colonnes doit correspondre au nombre de plages de valeurs.");
        }
    
        StringBuilder whereClause = new StringBuilder();
        List<Object> params = new ArrayList<>();
        List<String> tableColumns = getListColumnTable(conn);
    
        for (int i = 0; i < colonnes.length; i++) {
            // Throws IllegalArgumentException for a name that is neither a table column nor a
            // mapped field name. The name is then inserted into the SQL text as passed.
            String colonne = resolveColumnName(clazz, colonnes[i], tableColumns);
            Object[] plage = valeurs[i];
            // A range must hold exactly two entries, with null for an open side.
            if (plage.length != 2) {
                throw new IllegalArgumentException("Chaque plage de valeurs doit contenir exactement 2 Ã©lÃ©ments : valeur_min et valeur_max (null si non applicable).");
            }
    
            Object min = plage[0];
            Object max = plage[1];
    
            // colonnes {"age","salaire"} with valeurs {{18,30},{null,2000.0}} give age BETWEEN ?
            // AND ? AND salaire <= ?, with parameters 18, 30 and 2000.0. {0,10} gives age <= ?
            // because 0 counts as absent. Two absent bounds add nothing.
            if (isValidRange(min) && isValidRange(max)) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append(colonne).append(" BETWEEN ? AND ?");
                params.add(min);
                params.add(max);
            } else if (!isValidRange(min) && isValidRange(max)) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append(colonne).append(" <= ?");
                params.add(max);
            } else if (isValidRange(min) && !isValidRange(max)) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append(colonne).append(" >= ?");
                params.add(min);
            }
        }
    
        // If every range was dropped, there is no WHERE clause and the whole table is returned.
        String sql = "SELECT * FROM " + tableName;
        if (whereClause.length() > 0) {
            sql += " WHERE " + whereClause;
        }
    
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                stmt.setObject(i + 1, params.get(i)); // Injecter les paramètres
            }
    
            try (ResultSet rs = stmt.executeQuery()) {
                // Mapping follows the table's columns and the same null-skipping conversions as
                // getAllPaginate.
                List<String> columns = getListColumnTable(conn);
    
                while (rs.next()) {
                    T instance = (T) clazz.getDeclaredConstructor().newInstance();
    
                    for (String columnName : columns) {
                        Field field = getFieldByColumnName(clazz, columnName);
                        if (field != null) {
                            field.setAccessible(true);
                            Object value = rs.getObject(columnName);
    
                            if (value != null) {
                                if (field.getType().equals(java.sql.Date.class)) {
                                    value = rs.getDate(columnName);
                                } else if (field.getType().equals(java.sql.Timestamp.class)) {
                                    value = rs.getTimestamp(columnName);
                                } else if (field.getType().equals(java.sql.Time.class)) {
                                    value = rs.getTime(columnName);
                                } else if (field.getType().equals(double.class) && value instanceof BigDecimal) {
                                    value = ((BigDecimal) value).doubleValue();
                                } else if (field.getType().equals(boolean.class) && value instanceof Integer) {
                                    value = (int) value == 1;
                                }
                                field.set(instance, value);
                            }
                        }
                    }
                    list.add(instance);
                }
            }
        } catch (Exception e) {
            throw new Exception("Erreur lors de l'exÃ©cution de la requÃªte avec BETWEEN : " + e.getMessage(), e);
        }
    
        return list;
    }
    
    /**
     * Accepts the name if it matches a table column or a field's column name, ignoring case, and
     * returns the caller's spelling rather than the matched one. A null name falls straight
     * through to the exception.
     */
    private String resolveColumnName(Class<?> clazz, String colonne, List<String> tableColumns) {
        if (colonne != null) {
            for (String column : tableColumns) {
                if (column != null && column.equalsIgnoreCase(colonne)) {
                    return colonne;
                }
            }
            for (Field field : clazz.getDeclaredFields()) {
                Colonne colonneAnnotation = field.getAnnotation(Colonne.class);
                String fieldColumnName = (colonneAnnotation != null) ? colonneAnnotation.value() : field.getName();
                if (fieldColumnName.equalsIgnoreCase(colonne)) {
                    return colonne;
                }
            }
        }
        throw new IllegalArgumentException("Colonne inconnue pour la table : " + colonne);
    }

    /**
     * Tells getAllBetweenValues whether a bound counts: null and a boxed numeric zero of the six
     * listed types count as absent.
     */
    private boolean isValidRange(Object value) {
        if (value == null) return false;
        if (value instanceof Integer) return (int) value != 0;
        if (value instanceof Double) return (double) value != 0;
        if (value instanceof Float) return (float) value != 0;
        if (value instanceof Long) return (long) value != 0;
        if (value instanceof Short) return (short) value != 0;
        if (value instanceof Byte) return (byte) value != 0;
        // Any other type counts as present, including strings, dates and BigDecimal, so
        // BigDecimal.ZERO is kept as a bound.
        return true; 
    }
    

    /**
     * Opens a connection from DBConnect, delegates, and closes it afterward.
     */
    public <T> List<T> getAllBetweenValues(String[] colonnes, Object[][] valeurs) throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            return getAllBetweenValues(conn, colonnes, valeurs);
        }
    }


    /**
     * Runs the caller's SQL text unchanged, with no parameters, and maps each row onto a new
     * instance using this class's table columns.
     */
    public <T> List<T> getByRequest(String sql, Connection conn) throws Exception {
        List<T> list = new ArrayList<>();
        Class<?> clazz = this.getClass();
    
        try (PreparedStatement stmt = conn.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery()) {
    
            // The result set must expose every table column that has a mapped field. Otherwise
            // getObject throws for the missing label, and the error is wrapped below.
            List<String> columns = getListColumnTable(conn);
    
            while (rs.next()) {
                T instance = (T) clazz.getDeclaredConstructor().newInstance();
    
                for (String columnName : columns) {
                    Field field = getFieldByColumnName(clazz, columnName);
                    if (field != null) {
                        field.setAccessible(true);
                        Object value = rs.getObject(columnName);
    
                        if (value != null) {
                            // The nested tests dispatch in order: int/Integer, then double/Double,
                            // then boolean/Boolean, then the java.sql date types and long/Long.
                            // Any other type keeps the raw object.
                            if (!field.getType().equals(int.class) && !field.getType().equals(Integer.class)) {
                                if (!field.getType().equals(double.class) && !field.getType().equals(Double.class)) {
                                    if (!field.getType().equals(boolean.class) && !field.getType().equals(Boolean.class)) {
                                        if (field.getType().equals(java.sql.Date.class)) {
                                            value = rs.getDate(columnName);
                                        } else if (field.getType().equals(java.sql.Timestamp.class)) {
                                            value = rs.getTimestamp(columnName);
                                        } else if (field.getType().equals(java.sql.Time.class)) {
                                            value = rs.getTime(columnName);
                                        } else if (field.getType().equals(long.class) || field.getType().equals(Long.class)) {
                                            value = rs.getLong(columnName);
                                        }
                                    } else {
                                        Object columnValue = rs.getObject(columnName);
                                        if (columnValue instanceof Boolean) {
                                            value = columnValue;
                                        } else {
                                            value = rs.getInt(columnName) == 1; // Si c'est 0/1, on convertit
                                        }
                                    }
                                } else {
                                    // Reached only for double or Double fields. The earlier null
                                    // test means a SQL NULL never gets here, so no 0 is
                                    // substituted.
                                    value = rs.getDouble(columnName);
                                }
                            } else {
                                // Reached only for int or Integer fields.
                                value = rs.getInt(columnName);
                            }
                            field.set(instance, value);
                        }
                    }
                }
    
                list.add(instance);
            }
        } catch (Exception e) {
            throw new Exception("Erreur lors de l'exÃ©cution de la requÃªte : " + e.getMessage(), e);
        }
    
        return list;
    }
    

    public <T> List<T> getByRequest(String sql) throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            return getByRequest(sql, conn);
        }
    }

    /**
     * Loads the single row whose key column equals id into a new instance, or returns null when no
     * row matches.
     */
    public <T> T getById(Object id, Connection conn) throws Exception {
        T instance = null;
        Class<?> clazz = this.getClass();
    
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();
    
        Field idField = null;
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Identifiant.class)) {
                idField = field;
                break;
            }
        }
    
        if (idField == null) {
            throw new Exception("Aucun champ annotÃ© avec @Identifiant trouvÃ© dans la classe " + clazz.getSimpleName());
        }
    
        Colonne colonneAnnotation = idField.getAnnotation(Colonne.class);
        String idColumnName = (colonneAnnotation != null) ? colonneAnnotation.value() : idField.getName();
    
        // For key field id in table client, this gives SELECT * FROM client WHERE id = ?, and id
        // is bound through setObject.
        String sql = "SELECT * FROM " + tableName + " WHERE " + idColumnName + " = ?";
    
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setObject(1, id);
    
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first row is read. If the key column is not unique, later rows are
                // ignored.
                if (rs.next()) {
                    instance = (T) clazz.getDeclaredConstructor().newInstance();
    
                    List<String> columns = getListColumnTable(conn);
                    for (String columnName : columns) {
                        Field field = getFieldByColumnName(clazz, columnName);
                        if (field != null) {
                            field.setAccessible(true);
                            Object value = rs.getObject(columnName);
    
                            if (value != null) {
                                if (!field.getType().equals(int.class) && !field.getType().equals(Integer.class)) {
                                    if (!field.getType().equals(double.class) && !field.getType().equals(Double.class)) {
                                        if (!field.getType().equals(boolean.class) && !field.getType().equals(Boolean.class)) {
                                            if (field.getType().equals(java.sql.Date.class)) {
                                                value = rs.getDate(columnName);
                                            } else if (field.getType().equals(java.sql.Timestamp.class)) {
                                                value = rs.getTimestamp(columnName);
                                            } else if (field.getType().equals(java.sql.Time.class)) {
                                                value = rs.getTime(columnName);
                                            } else if (field.getType().equals(long.class) || field.getType().equals(Long.class)) {
                                                value = rs.getLong(columnName);
                                            }

                                        } else {
                                            Object columnValue = rs.getObject(columnName);
                                            if (columnValue instanceof Boolean) {
                                                value = columnValue; 
                                            } else {
                                                value = rs.getInt(columnName) == 1;
                                            }
                                        }
                                    } else {
                                        value = rs.getDouble(columnName);
                                    }
                                } else {
                                    value = rs.getInt(columnName);
                                }
                                field.set(instance, value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Exception("Erreur lors de l'exÃ©cution de la requÃªte : " + e.getMessage(), e);
        }
    
        return instance;
    }
    

    public <T> T getById(Object id) throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            return getById(id, conn);
        }
    }

    public void deleteToTableCascade(Connection conn) throws Exception {
        Class<?> clazz = this.getClass();
    
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();
    
        Field idField = null;
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Identifiant.class)) {
                idField = field;
                break;
            }
        }
    
        if (idField == null) {
            throw new Exception("Aucun champ annotÃ© avec @Identifiant trouvÃ© dans la classe " + clazz.getSimpleName());
        }
    
        Colonne colonneAnnotation = idField.getAnnotation(Colonne.class);
        String idColumnName = (colonneAnnotation != null) ? colonneAnnotation.value() : idField.getName();
    
        idField.setAccessible(true);
        Object id = idField.get(this);
    
        String sql = String.format("DELETE FROM %s WHERE %s = ?", tableName, idColumnName);
    
        // No setAutoCommit, commit or rollback is called here, so with auto-commit off the delete
        // stays pending until the caller commits.
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setObject(1, id);
            stmt.executeUpdate();
        } catch (Exception e) {
            // Failures are wrapped with the original message appended and the original exception
            // as cause.
            throw new Exception("Erreur lors de la suppression en cascade : " + e.getMessage(), e);
        }
    }
    

    /**
     * Opens a connection from DBConnect, delegates, and closes it afterward.
     */
    public void deleteToTableCascade() throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            deleteToTableCascade(conn);
        }
    }

    /**
     * Ensures that valeur is not already stored in column colonneNom: it returns normally when no
     * row holds it and throws when one does.
     */
    public void checkValue(Object valeur, String colonneNom, Connection conn) throws Exception {
        Class<?> clazz = this.getClass();
    
        Table tableAnnotation = clazz.getAnnotation(Table.class);
        String tableName = tableAnnotation != null ? tableAnnotation.value() : clazz.getSimpleName();
    
        Field champCible = null;
    
        for (Field field : clazz.getDeclaredFields()) {
            Colonne colonneAnnotation = field.getAnnotation(Colonne.class);
            String fieldColumnName = colonneAnnotation != null ? colonneAnnotation.value() : field.getName();
            // The case-insensitive match only confirms that some field maps to the name. The SQL
            // below still uses colonneNom as the caller wrote it.
            if (fieldColumnName.equalsIgnoreCase(colonneNom)) {
                champCible = field;
                break;
            }
        }
    
        if (champCible == null) {
            throw new Exception("Aucune colonne trouvÃ©e pour '" + colonneNom + "' dans la classe " + clazz.getSimpleName());
        }
    
        // Selecting the constant 1 with LIMIT 1 stops at the first match, since only existence
        // matters.
        String sql = "SELECT 1 FROM " + tableName + " WHERE " + colonneNom + " = ? LIMIT 1";
    
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setObject(1, valeur);
    
            try (ResultSet rs = stmt.executeQuery()) {
                // This throw is inside the try, so the catch below wraps it. The caller sees the
                // verification prefix followed by the duplicate message.
                if (rs.next()) {
                    // Si un enregistrement est trouvé, lever une exception
                    throw new Exception("La table " + clazz.getSimpleName() + " possÃ¨de dÃ©jÃ\u00a0 la valeur " + valeur + " pour la colonne " + colonneNom);
                }
            }
        } catch (Exception e) {
            // Both SQL errors and the duplicate case leave through this wrapper.
            throw new Exception("Erreur lors de la vÃ©rification de la valeur : " + e.getMessage(), e);
        }
    }
    

    /**
     * Opens a connection from DBConnect, delegates, and closes it afterward.
     */
    public void checkValue(Object valeur, String colonneNom) throws Exception {
        try (Connection conn = DBConnect.getConnection()) {
            checkValue(valeur, colonneNom, conn);
        }
    }

    /**
     * Runs any SQL text on a fresh DBConnect connection and discards the result, whether rows or
     * an update count. Being static, it needs no mapped instance.
     */
    public static void executeQuery(String sql) throws Exception {

        try (Connection conn = DBConnect.getConnection()) {

            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                // The statement runs under the new connection's default auto-commit setting, and
                // the connection closes right after.
                stmt.execute();
            } catch (Exception e) {
                throw new Exception("Erreur lors de l'exÃ©cution de la requÃªte : " + e.getMessage(), e);
            }
        }
    }

}
