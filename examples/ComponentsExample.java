// Example: the library's JPropertyGrid, JLocationBar and JNavigationBar in a frame; see the class comment below.
import com.syvotia.swing.JLocationBar;
import com.syvotia.swing.JNavigationBar;
import com.syvotia.swing.JPropertyGrid;
import com.syvotia.swing.model.BeanPropertyGridModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * JPropertyGrid on a bean, with a JLocationBar and a JNavigationBar, in a frame. The location
 * bar prints its actions; an edited property is printed by the bean's setter.
 */
public class ComponentsExample {

    /** The bean the property grid shows. */
    public static class Document {
        private String title = "Untitled";
        private String author = "";
        private boolean readOnly;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
            System.out.println("title = " + title);
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
            System.out.println("author = " + author);
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            System.out.println("readOnly = " + readOnly);
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            final JLocationBar locationBar = new JLocationBar();
            locationBar.addActionListener(e -> System.out.println(
                    e.getActionCommand() + ": " + locationBar.getLocationURL()));
            JNavigationBar navigationBar = new JNavigationBar();

            JPanel bars = new JPanel(new GridLayout(2, 1));
            bars.add(navigationBar);
            bars.add(locationBar);

            JFrame frame = new JFrame("Components Example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(bars, BorderLayout.NORTH);
            frame.getContentPane().add(
                    new JPropertyGrid(new BeanPropertyGridModel(new Document())), BorderLayout.CENTER);
            frame.setSize(500, 400);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
