// Stand-in for the game's MutableComponent (not available here): only what this project calls.
package net.minecraft.network.chat;

/** A component that siblings can be appended to. */
public class MutableComponent extends Component {
    public MutableComponent(ComponentContents contents) {
        super(contents);
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }
}
