/*
 * JUnit tests that run each ClassMAPTable job against live PostgreSQL tables, then check the
 * validation rules and the error cases. Before each test, tables() drops and recreates
 * cmt_article, so every test starts on an empty table. Several entity classes share that table:
 * Article carries data, and the others each isolate one rule. The parent and child tables exist
 * only inside the cascade test. The last test swaps in an in-memory H2 connection and sets the
 * database system property, and it clears that property when it ends.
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

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs against the PostgreSQL that database.properties names, on tables created here. */
class ClassMAPTableTest {

    @Table("cmt_article")
    public static class Article extends ClassMAPTable {
        @Identifiant
        int id;
        @Requis
        String nom;
        @Decimal(min = 0, max = 9999.99, precision = 6, echelle = 2)
        double prix;
        @Entier(min = 0, max = 1000)
        int stock;
        boolean actif;
        @Colonne("date_ajout")
        java.sql.Date ajout;

        public Article() {
        }

        /**
         * Fixing actif and the date lets getAllFillsEveryFieldType compare every field type after
         * a round trip.
         */
        Article(String nom, double prix, int stock) {
            this.nom = nom;
            this.prix = prix;
            this.stock = stock;
            this.actif = true;
            this.ajout = java.sql.Date.valueOf("2026-01-15");
        }
    }

    /** Valid as built; each validation case breaks one field. */
    @Table("cmt_article")
    public static class Regles extends ClassMAPTable {
        @Identifiant
        int id;
        @Requis
        String nom = "a";
        @Requis
        int quantite = 1;
        @Entier(min = 1, max = 10)
        int note = 5;
        /**
         * 100.5 exceeds the max and fails the range check. 1.234 has three decimals against
         * echelle 2 and fails the format check.
         */
        @Decimal(min = -100, max = 100, precision = 5, echelle = 2)
        double taux = 12.5;
        @Decimal(min = 0, max = 99999999, precision = 8, echelle = 0)
        double poids = 1;
        @Decimal(min = 0, max = 0.99, precision = 2, echelle = 2)
        double part = 0.25;
        @Date(format = "yyyy-MM-dd")
        String jour = "2026-02-28";
        @DateHeure(format = "yyyy-MM-dd HH:mm")
        String moment = "2026-02-28 10:30";
    }

    @Table("cmt_article")
    public static class SansIdentifiant extends ClassMAPTable {
        String nom = "a";
    }

    /** PostgreSQL returns an Integer key, which a String field does not take. */
    @Table("cmt_article")
    public static class CleTexte extends ClassMAPTable {
        @Identifiant
        String id;
        String nom = "a";
    }

    /** The identifier's field is named apart from its column. */
    @Table("cmt_article")
    public static class Renomme extends ClassMAPTable {
        @Identifiant
        @Colonne("id")
        int numero;
    }

    @Table("cmt_parent")
    public static class Parent extends ClassMAPTable {
        @Identifiant
        int id;
        String nom = "p";
    }

    @Table("cmt_enfant")
    public static class Enfant extends ClassMAPTable {
        @Identifiant
        int id;
        @Colonne("parent_id")
        int parent;
    }

    private final Article a = new Article("a", 10.5, 5);
    private final Article b = new Article("b", 20, 50);
    private final Article c = new Article("c", 30, 500);
    private final Article d = new Article("d", 40, 1000);

    @BeforeEach
    void tables() throws Exception {
        // The cascade test's tables are dropped here as well, so none of them carry over into the
        // next test.
        ClassMAPTable.executeQuery("DROP TABLE IF EXISTS cmt_enfant, cmt_parent, cmt_article");
        ClassMAPTable.executeQuery("CREATE TABLE cmt_article (id SERIAL PRIMARY KEY, nom VARCHAR(50),"
                + " prix NUMERIC(6,2), stock INT, actif BOOLEAN, date_ajout DATE)");
    }

    /**
     * Rows are inserted in argument order, so their ids rise in that same order.
     */
    private static void inserer(Article... articles) throws Exception {
        for (Article article : articles) {
            article.insertToTable();
        }
    }

    private static List<String> noms(List<Article> articles) {
        return articles.stream().map(article -> article.nom).collect(Collectors.toList());
    }

    // The jobs, one test each.

    @Test
    void getListColumnTableListsTheTableColumns() throws Exception {
        // getListColumnTable uses the caller's connection, which try-with-resources closes. The
        // names are compared as sets, so column order does not matter.
        try (Connection conn = DBConnect.getConnection()) {
            assertEquals(Set.of("id", "nom", "prix", "stock", "actif", "date_ajout"),
                    Set.copyOf(new Article().getListColumnTable(conn)));
        }
    }

    @Test
    void insertToTableWritesTheGeneratedIdBack() throws Exception {
        inserer(a, b);
        List<Article> lignes = new Article().getAll();
        assertEquals(List.of(a.id, b.id), lignes.stream().map(x -> x.id).collect(Collectors.toList()));
    }

    @Test
    void updateToTableChangesOnlyTheMatchingRow() throws Exception {
        inserer(a, b);
        a.nom = "z";
        a.updateToTable();
        assertEquals("z", new Article().<Article>getById(a.id).nom);
        assertEquals("b", new Article().<Article>getById(b.id).nom);
    }

    @Test
    void deleteToTableDeletesOnlyTheMatchingRow() throws Exception {
        // The first delete keys on Article's id field. The second keys on Renomme's numero through
        // its @Colonne, so only c remains.
        inserer(a, b, c);
        a.deleteToTable();
        Renomme renomme = new Renomme();
        renomme.numero = b.id;
        renomme.deleteToTable();
        assertEquals(List.of("c"), noms(new Article().getAll()));
    }

    @Test
    void getAllFillsEveryFieldType() throws Exception {
        inserer(a);
        Article lu = new Article().<Article>getAll().get(0);
        assertEquals("a", lu.nom);
        // 10.5 survives NUMERIC(6,2) exactly, so an exact double comparison holds.
        assertEquals(10.5, lu.prix);
        assertEquals(5, lu.stock);
        assertTrue(lu.actif);
        assertEquals(java.sql.Date.valueOf("2026-01-15"), lu.ajout);
    }

    @Test
    void getAllPaginateReturnsThePageAsked() throws Exception {
        inserer(a, b, c, d);
        assertEquals(List.of("b", "c"), noms(new Article().getAllPaginate(1, 2)));
    }

    @Test
    void getAllBetweenValuesKeepsTheRowsWithinBothBounds() throws Exception {
        inserer(a, b, c, d);
        // Both bounds apply together. Prix 15 to 35 keeps b (20) and c (30). Stock 10 to 600 keeps
        // b (50) and c (500). a (stock 5) and d (prix 40, stock 1000) fall out.
        assertEquals(List.of("b", "c"), noms(new Article().getAllBetweenValues(
                new String[] {"prix", "stock"}, new Object[][] {{15, 35}, {10, 600}})));
    }

    @Test
    void getByRequestMapsTheCallersRows() throws Exception {
        inserer(a, b, c);
        // The order comes from the caller's own ORDER BY, so c comes before b.
        assertEquals(List.of("c", "b"),
                noms(new Article().getByRequest("SELECT * FROM cmt_article WHERE stock > 10 ORDER BY nom DESC")));
    }

    @Test
    void getByIdFindsTheRowOrNull() throws Exception {
        inserer(a, b);
        Article lu = new Article().getById(b.id);
        assertEquals(b.id, lu.id);
        assertEquals("b", lu.nom);
        // An id past every row yields null, not an exception.
        assertNull(new Article().getById(b.id + 100));
    }

    @Test
    void deleteToTableCascadeDeletesTheRowAndItsChildren() throws Exception {
        ClassMAPTable.executeQuery("CREATE TABLE cmt_parent (id SERIAL PRIMARY KEY, nom VARCHAR(50))");
        // ON DELETE CASCADE in the schema is what removes both children along with the parent.
        ClassMAPTable.executeQuery("CREATE TABLE cmt_enfant (id SERIAL PRIMARY KEY,"
                + " parent_id INT REFERENCES cmt_parent (id) ON DELETE CASCADE)");
        Parent parent = new Parent().insertToTable();
        for (int i = 0; i < 2; i++) {
            Enfant enfant = new Enfant();
            enfant.parent = parent.id;
            enfant.insertToTable();
        }
        parent.deleteToTableCascade();
        assertNull(new Parent().getById(parent.id));
        assertEquals(List.of(), new Enfant().getAll());
    }

    @Test
    void checkValueRejectsAUsedValue() throws Exception {
        inserer(a);
        new Article().checkValue("z", "nom");
        Exception e = assertThrows(Exception.class, () -> new Article().checkValue("a", "nom"));
        // The message must name both the value and the column.
        assertTrue(e.getMessage().contains("la valeur a pour la colonne nom"), e.getMessage());
    }

    @Test
    void executeQueryRunsTheStatement() throws Exception {
        inserer(a, b);
        ClassMAPTable.executeQuery("UPDATE cmt_article SET stock = 7");
        assertEquals(List.of(7, 7), new Article().<Article>getAll().stream().map(x -> x.stock).collect(Collectors.toList()));
    }

    // The rules the jobs rest on.

    private static void rejete(String message, Consumer<Regles> erreur) {
        // Each case breaks one field of an otherwise valid Regles and expects insertToTable to
        // throw a message that starts with the given text.
        Regles regles = new Regles();
        erreur.accept(regles);
        Exception e = assertThrows(Exception.class, regles::insertToTable);
        assertTrue(e.getMessage().startsWith(message), e.getMessage());
    }

    @Test
    void validationRejectsEachBrokenRule() throws Exception {
        new Regles().insertToTable();
        // The two boundary values show that the range limits and the digit counts are inclusive.
        Regles limites = new Regles();
        limites.taux = -100;
        limites.poids = 12345678;
        limites.insertToTable();
        rejete("Le champ nom est requis", r -> r.nom = null);
        rejete("Le champ nom est requis", r -> r.nom = "  ");
        rejete("Le champ quantite est requis", r -> r.quantite = 0);
        rejete("Valeur de note hors limites", r -> r.note = 11);
        rejete("Valeur de taux hors limites", r -> r.taux = 100.5);
        rejete("Format incorrect pour taux", r -> r.taux = 1.234);
        rejete("Format de date incorrect pour jour", r -> r.jour = "2026-02-30");
        rejete("Format de date/heure incorrect pour moment", r -> r.moment = "2026-02-28 25:00");
        Exception e = assertThrows(Exception.class, () -> new SansIdentifiant().insertToTable());
        assertEquals("Un champ avec l'annotation @Identifiant est requis", e.getMessage());
        // Only the two valid inserts remain, so no rejected insert left a row.
        assertEquals(2, new Article().getAll().size());
    }

    @Test
    void insertToTableRollsBackWhenTheKeyCannotBeWrittenBack() throws Exception {
        // Writing PostgreSQL's Integer key into a String field makes Field.set throw
        // IllegalArgumentException. The table is empty afterwards, so the inserted row was undone.
        assertThrows(IllegalArgumentException.class, () -> new CleTexte().insertToTable());
        assertEquals(List.of(), new Article().getAll());
    }

    @Test
    void getAllBetweenValuesBoundsAndErrors() throws Exception {
        inserer(a, b, c);
        Article article = new Article();
        String[] prix = {"prix"};
        // A null bound leaves that end open. With prix 20 as the lower bound, b at 20 is still
        // kept.
        assertEquals(List.of("b", "c"), noms(article.getAllBetweenValues(prix, new Object[][] {{20, null}})));
        assertEquals(List.of("a", "b"), noms(article.getAllBetweenValues(prix, new Object[][] {{null, 20}})));
        assertEquals(List.of("a", "b", "c"), noms(article.getAllBetweenValues(prix, new Object[][] {{null, null}})));
        // The three failures are an unknown column, two columns with only one pair of bounds, and
        // a pair with only one value.
        assertThrows(IllegalArgumentException.class,
                () -> article.getAllBetweenValues(new String[] {"inconnue"}, new Object[][] {{1, 2}}));
        assertThrows(IllegalArgumentException.class,
                () -> article.getAllBetweenValues(new String[] {"prix", "stock"}, new Object[][] {{1, 2}}));
        assertThrows(IllegalArgumentException.class,
                () -> article.getAllBetweenValues(prix, new Object[][] {{1}}));
    }

    /** There is no Oracle server here: H2 in its Oracle mode runs the oracle form. */
    @Test
    void getAllPaginateOracleFormAndUnknownType() throws Exception {
        // DATABASE_TO_LOWER lets the lowercase table and column names resolve in H2. The overloads
        // that take a Connection run on it instead of opening one from the properties file.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:cmt;MODE=Oracle;DATABASE_TO_LOWER=TRUE")) {
            conn.createStatement().execute("CREATE TABLE cmt_article (id INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,"
                    + " nom VARCHAR(50), prix NUMERIC(6,2), stock INT, actif BOOLEAN, date_ajout DATE)");
            for (Article article : List.of(a, b, c, d)) {
                article.insertToTable(conn);
            }
            // A system property overrides the file's database setting. The oracle form is then
            // expected to return b and c, while an unknown type like sqlite throws
            // IllegalArgumentException.
            System.setProperty("database", "oracle");
            assertEquals(List.of("b", "c"), noms(new Article().getAllPaginate(conn, 1, 2)));
            System.setProperty("database", "sqlite");
            assertThrows(IllegalArgumentException.class, () -> new Article().getAllPaginate(conn, 1, 2));
        } finally {
            // Clearing the property in finally lets later tests read the database type from the
            // file again.
            System.clearProperty("database");
        }
    }
}
