// The library's one example: an entity and a main that calls each job and prints its result, on
// the database that database.properties, or the -D overrides, name. The README gives its command.

import annotation.Colonne;
import annotation.Decimal;
import annotation.Entier;
import annotation.Identifiant;
import annotation.Requis;
import annotation.Table;
import database.ClassMAPTable;

import java.sql.Date;

public class Exemple {

    @Table("produit")
    public static class Produit extends ClassMAPTable {
        @Identifiant
        int id;
        @Requis
        String nom;
        @Decimal(min = 0, max = 9999.99, precision = 6, echelle = 2)
        double prix;
        @Entier(min = 0, max = 1000)
        int stock;
        @Colonne("date_ajout")
        Date ajout;
        boolean actif;

        public Produit() {
        }

        /**
         * actif is derived from stock, so lampe, with stock 0, prints as inactif. Date.valueOf
         * throws IllegalArgumentException on a string not in yyyy-mm-dd form.
         */
        Produit(String nom, double prix, int stock, String ajout) {
            this.nom = nom;
            this.prix = prix;
            this.stock = stock;
            this.ajout = Date.valueOf(ajout);
            this.actif = stock > 0;
        }

        @Override
        public String toString() {
            return "#" + id + " " + nom + " " + prix + " stock=" + stock + " " + ajout + (actif ? " actif" : " inactif");
        }
    }

    public static void main(String[] args) throws Exception {
        // Dropping and recreating the table gives every run an empty table, so the SERIAL ids
        // start afresh.
        ClassMAPTable.executeQuery("DROP TABLE IF EXISTS produit");
        ClassMAPTable.executeQuery("CREATE TABLE produit (id SERIAL PRIMARY KEY, nom VARCHAR(50) NOT NULL,"
                + " prix NUMERIC(6,2), stock INT, date_ajout DATE, actif BOOLEAN)");

        Produit stylo = new Produit("stylo", 1.5, 100, "2026-01-10").insertToTable();
        Produit cahier = new Produit("cahier", 3.2, 40, "2026-02-03").insertToTable();
        Produit lampe = new Produit("lampe", 24.9, 0, "2026-03-15").insertToTable();
        Produit sac = new Produit("sac", 39.99, 12, "2026-04-01").insertToTable();
        System.out.println("insertToTable: ids " + stylo.id + ", " + cahier.id + ", " + lampe.id + ", " + sac.id);

        Produit produit = new Produit();
        System.out.println("getAll: " + produit.getAll());
        System.out.println("getById(" + cahier.id + "): " + produit.getById(cahier.id));

        // The change is only in memory until updateToTable writes the row; getById then reads it
        // back to show stock 35.
        cahier.stock = 35;
        cahier.updateToTable();
        System.out.println("updateToTable, stock 35: " + produit.getById(cahier.id));

        // In the tests, (1, 2) on four rows returns the second and third rows.
        System.out.println("getAllPaginate(1, 2): " + produit.getAllPaginate(1, 2));
        // The bounds are inclusive and there is one pair per named column. Prix 2 to 30 keeps
        // cahier (3.2) and lampe (24.9), and drops stylo (1.5) and sac (39.99).
        System.out.println("getAllBetweenValues, prix 2 to 30: "
                + produit.getAllBetweenValues(new String[] {"prix"}, new Object[][] {{2, 30}}));
        System.out.println("getByRequest, stock 0: " + produit.getByRequest("SELECT * FROM produit WHERE stock = 0"));

        produit.checkValue("gomme", "nom");
        System.out.println("checkValue(gomme, nom): unused");
        try {
            produit.checkValue("stylo", "nom");
        } catch (Exception e) {
            System.out.println("checkValue(stylo, nom): " + e.getMessage());
        }

        lampe.deleteToTable();
        // After both deletes, the getAll below lists only stylo and cahier.
        sac.deleteToTableCascade();
        System.out.println("deleteToTable(lampe), deleteToTableCascade(sac), getAll: " + produit.getAll());
    }
}
