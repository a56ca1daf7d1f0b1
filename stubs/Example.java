// Plays the pool's part: initializes the creator and takes two connections, kept open.
import com.zoho.mickey.cp.MssqlConnectionCreator;

public class Example {
    public static void main(String[] args) throws Exception {
        MssqlConnectionCreator creator = new MssqlConnectionCreator();
        creator.initialize(System.getProperties());
        for (int i = 1; i <= 2; i++) {
            System.out.println("connection " + i + ": " + creator.createConnection().getMetaData().getDatabaseProductName());
        }
    }
}
