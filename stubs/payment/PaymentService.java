/*
 * Stand-in for the card payment service that tokenizes cards (no such service is reachable here):
 * checks the card as a payment service would and turns it into a token derived from its fields.
 */
package payment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.YearMonth;

public class PaymentService {
    /** A token for the card; IllegalArgumentException when the card is refused. */
    public static String createToken(String number, int expMonth, int expYear, String cvc) {
        if (number == null || !number.matches("\\d{12,19}") || !passesLuhn(number)) {
            throw new IllegalArgumentException("invalid card number");
        }
        if (expMonth < 1 || expMonth > 12 || YearMonth.of(expYear, expMonth).isBefore(YearMonth.now())) {
            throw new IllegalArgumentException("card expired");
        }
        if (cvc == null || !cvc.matches("\\d{3,4}")) {
            throw new IllegalArgumentException("invalid security code");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (number + "|" + expMonth + "|" + expYear + "|" + cvc).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder("tok_");
            for (int i = 0; i < 12; i++) {
                token.append(String.format("%02x", digest[i]));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
