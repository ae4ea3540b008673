// Stand-in for Firebase Realtime Database's MutableData (m2.l_2), written for this project.
package m2;

import o2.Node;

public final class l_2 {
    public Node node;

    public l_2(Node node) {
        this.node = node;
    }

    public Object a() {
        return node.value();
    }

    public void b(Object value) {
        node = Node.of(value);
    }
}
