import java.nio.charset.StandardCharsets;

import org.welnenix.Welnenix;

// Reads all of standard input as UTF-8 and prints the XHTML that Welnenix.parse returns.
public class Example {

	public static void main(String[] args) throws Exception {
		String text = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
		System.out.write(Welnenix.parse(text).getBytes(StandardCharsets.UTF_8));
		System.out.flush();
	}

}
