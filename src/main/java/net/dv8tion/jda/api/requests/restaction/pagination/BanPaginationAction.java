/*
 * Declares a pagination action over a guild's bans that also exposes the guild being paged.
 */
package net.dv8tion.jda.api.requests.restaction.pagination;

import javax.annotation.Nonnull;

import net.dv8tion.jda.api.entities.Guild;

public interface BanPaginationAction extends PaginationAction<Guild.Ban, BanPaginationAction> {
  
  @Nonnull
  Guild getGuild();
}
