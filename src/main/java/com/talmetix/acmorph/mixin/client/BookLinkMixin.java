/*
 * Changes the text a guide book link shows. After the link builds its display text, a target
 * starting with the morph prefix is resolved to a MorphType. If the client reports that morph as
 * unavailable, the text is wrapped in strikethrough formatting.
 */
package com.talmetix.acmorph.mixin.client;

import com.github.alexmodguy.alexscaves.client.gui.book.BookLink;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Strikes through a book link's text when the morph it links to is not available.
 */
@Mixin(BookLink.class)
public abstract class BookLinkMixin {

    private static final String MORPH_LINK_PREFIX = "acmorph_morph_";

    @Shadow(remap = false)
    public abstract String getLinksTo();

    @Inject(method = "getDisplayText", at = @At("RETURN"), cancellable = true, remap = false)
    private void acmorph$strikeLockedMorphLink(CallbackInfoReturnable<String> cir) {
        String linksTo = this.getLinksTo();
        String text = cir.getReturnValue();
        // Null text, null targets and targets without the prefix keep the original text.
        if (text == null || linksTo == null || !linksTo.startsWith(MORPH_LINK_PREFIX)) return;
        MorphType type = MorphType.byId(
                linksTo.substring(MORPH_LINK_PREFIX.length()));
        if (type == null || ClientMorphData.isMorphAvailable(type)) return;
        // §m starts strikethrough and §r resets formatting, so the strikethrough does not spill
        // past the link's text.
        cir.setReturnValue("§m" + text + "§r");
    }
}
