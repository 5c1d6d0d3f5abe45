/*
 * heartsfree-engine: the Hearts rules, move history and computer players behind the native
 * eng_* methods of uk.co.zalnovik.heartsfree.HeartsGridView.
 *
 * Cards are suit*16 + face (hearts 0, diamonds 1, clubs 2, spades 3; faces 2..14, ace 14), so a
 * hand is a 64-bit set with one bit per card code. Players: 0 the bottom seat, 1 left, 2 across,
 * 3 right; play goes p -> p+1. A move is int[5]: type, card 1..3, mover.
 *
 * Every deal follows from the seed and the hand number, so any position is rebuilt by replaying
 * the history onto a new game: that is how rewind and jump work. A replayed move's field [4] is
 * never read (the mover is always the engine's current player).
 *
 * One mutex guards every entry point. The computer player searches on its own copy of the
 * game with its own move buffer, so the legal-move list read by eng_getMoveData(i >= 0) stays.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

typedef unsigned long long u64;

enum { M_DEAL = 1, M_PASS, M_TAKE, M_PLAY, M_TRICK, M_HAND, M_HAND_ALT };
enum { S_DEAL = 1, S_PASS, S_TAKE, S_PLAY, S_TRICK, S_HAND, S_MOON, S_OVER };
enum { HEARTS, DIAMONDS, CLUBS, SPADES };
enum { PASS_LEFT, PASS_RIGHT, PASS_ACROSS, PASS_NONE };

#define QS 60
#define KS 61
#define AS 62
#define JD 27
#define C2 34
#define B(c) (1ULL << (c))
#define SUIT(s) (0x7FFCULL << (16 * (s)))   /* faces 2..14 of suit s */
#define ALL (SUIT(0) | SUIT(1) | SUIT(2) | SUIT(3))
#define MAXH 8192

typedef struct {
	int rules, seed, hand_no, stage, cur, leader, last_winner, pass_mode;
	u64 hand[4], played;		/* played: cards put on the table this hand */
	int table[4], ntable, tricks, broken, voids[4];
	int pass[12];				/* [3p+k]: k-th card p passed this hand */
	int hpts[4], tot[4], raw[4];	/* hand points, match totals (live), raw penalty this hand */
	int jack;					/* who took J♦ this hand, 99 if nobody yet */
	int qs[4], jd[4], moons[4];	/* match counts */
} Game;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Game game;
static int hist[MAXH][5], hpos, htotal;
static int ui_moves[16][5], ui_count;

static int bits(u64 x) { return __builtin_popcountll(x); }
static int lo(u64 x) { return __builtin_ctzll(x); }
static int hi(u64 x) { return 63 - __builtin_clzll(x); }
static int jack_on(const Game *g) { return g->rules % 10000 >= 1000; }
static int alt_on(const Game *g) { return g->rules >= 10000; }
static int target(const Game *g) { return g->rules % 1000 - g->rules % 10; }

static u64 next_rand(u64 *s)
{
	u64 z = (*s += 0x9E3779B97F4A7C15ULL);
	z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
	z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
	return z ^ (z >> 31);
}

static int rand_below(u64 *s, int n) { return (int)(next_rand(s) % (u64)n); }

/* Pass option 0: always left; 1: left, right, across, none by hand number; 2: no passing. */
static int pass_mode(const Game *g)
{
	int opt = g->rules % 10;
	return opt == 0 ? PASS_LEFT : opt == 1 ? g->hand_no % 4 : PASS_NONE;
}

static void init_game(Game *g, int seed, int rules)
{
	memset(g, 0, sizeof *g);
	g->seed = seed;
	g->rules = rules;
	g->stage = S_DEAL;
	g->jack = 99;
	g->pass_mode = pass_mode(g);
}

static int receiver(const Game *g, int p)
{
	static const int shift[3] = { 1, 3, 2 };
	return (p + shift[g->pass_mode]) % 4;
}

static int holder(const Game *g, int card)
{
	for (int p = 0; p < 4; p++)
		if (g->hand[p] & B(card)) return p;
	return 0;
}

/* The player whose card now wins the trick on the table. */
static int trick_winner(const Game *g)
{
	int lead = g->table[g->leader], w = g->leader;
	for (int p = 0; p < 4; p++) {
		int c = g->table[p];
		if (c && c / 16 == lead / 16 && c > g->table[w]) w = p;
	}
	return w;
}

static int card_points(const Game *g, int c)
{
	return (c / 16 == HEARTS) + 13 * (c == QS) - 10 * (c == JD && jack_on(g));
}

static u64 legal_plays(const Game *g)
{
	u64 h = g->hand[g->cur], f;
	if (g->ntable == 0) {
		if (g->tricks == 0 && (h & B(C2))) return B(C2);
		if (!g->broken && (f = h & ~SUIT(HEARTS))) return f;
		return h;
	}
	if ((f = h & SUIT(g->table[g->leader] / 16))) return f;
	if (g->tricks == 0 && (f = h & ~SUIT(HEARTS) & ~B(QS))) return f;
	return h;
}

static void deal(Game *g)
{
	int deck[52], n = 0;
	u64 r = ((u64)(unsigned)g->seed << 20) ^ (u64)g->hand_no;
	for (int s = 0; s < 4; s++)
		for (int f = 2; f <= 14; f++) deck[n++] = s * 16 + f;
	for (int i = 51; i > 0; i--) {
		int j = rand_below(&r, i + 1), t = deck[i];
		deck[i] = deck[j];
		deck[j] = t;
	}
	memset(g->hand, 0, sizeof g->hand);
	for (int i = 0; i < 52; i++) g->hand[i % 4] |= B(deck[i]);
	memset(g->table, 0, sizeof g->table);
	memset(g->voids, 0, sizeof g->voids);
	memset(g->pass, 0, sizeof g->pass);
	memset(g->hpts, 0, sizeof g->hpts);
	memset(g->raw, 0, sizeof g->raw);
	g->played = 0;
	g->ntable = g->tricks = g->broken = 0;
	g->jack = 99;
	g->pass_mode = pass_mode(g);
	if (g->pass_mode == PASS_NONE) {
		g->stage = S_PLAY;
		g->cur = g->leader = holder(g, C2);
	} else {
		g->stage = S_PASS;
		g->cur = 0;
	}
}

static void play_card(Game *g, int c)
{
	int p = g->cur;
	g->hand[p] &= ~B(c);
	g->played |= B(c);
	g->table[p] = c;
	if (g->ntable++ && c / 16 != g->table[g->leader] / 16) g->voids[p] |= 1 << (g->table[g->leader] / 16);
	if (c / 16 == HEARTS) g->broken = 1;
	g->cur = (p + 1) % 4;
	if (g->ntable == 4) g->stage = S_TRICK;
}

static int shooter(const Game *g)
{
	for (int p = 0; p < 4; p++)
		if (g->raw[p] == 26) return p;
	return -1;
}

static void resolve_trick(Game *g)
{
	int w = trick_winner(g);
	for (int p = 0; p < 4; p++) {
		int c = g->table[p], pts = card_points(g, c);
		g->hpts[w] += pts;
		g->tot[w] += pts;
		g->raw[w] += (c / 16 == HEARTS) + 13 * (c == QS);
		if (c == QS) g->qs[w]++;
		if (c == JD && jack_on(g)) {
			g->jd[w]++;
			g->jack = w;
		}
		g->table[p] = 0;
	}
	g->ntable = 0;
	g->cur = g->leader = g->last_winner = w;
	if (++g->tricks < 13) {
		g->stage = S_PLAY;
	} else if (shooter(g) >= 0 && alt_on(g)) {
		g->stage = S_MOON;
		g->cur = shooter(g);
	} else {
		g->stage = S_HAND;
	}
}

/*
 * Shooting the moon replaces the shooter's hand score: 0 with the usual +26 to each other
 * player, or -26 for the shooter with the alternative. A J♦ the shooter took is part of that,
 * so the Java popups see hand score 0 (usual) or -26 (alt).
 */
static void resolve_hand(Game *g, int alt)
{
	int s = shooter(g);
	if (s >= 0) {
		for (int p = 0; p < 4; p++) {
			int d = p == s ? (alt ? -26 : 0) - g->hpts[p] : alt ? 0 : 26;
			g->hpts[p] += d;
			g->tot[p] += d;
		}
		g->moons[s]++;
	}
	g->hand_no++;
	g->pass_mode = pass_mode(g);
	g->stage = S_DEAL;
	g->cur = g->hand_no % 4;
	for (int p = 0; p < 4; p++)
		if (g->tot[p] >= target(g)) g->stage = S_OVER;
}

/*
 * Checks a move for the current player and, when legal, applies it and writes its canonical
 * form (mover in [4]) to out. Returns 0 when illegal.
 */
static int apply(Game *g, const int *m, int *out)
{
	int p = g->cur, t = m[0];
	memset(out, 0, 5 * sizeof *out);
	out[0] = t;
	out[4] = p;
	switch (t) {
	case M_DEAL:
		if (g->stage != S_DEAL) return 0;
		deal(g);
		return 1;
	case M_PASS: {
		u64 set = 0;
		if (g->stage != S_PASS) return 0;
		for (int k = 1; k <= 3; k++) {
			if (m[k] < 0 || m[k] > 63 || !(g->hand[p] & B(m[k])) || (set & B(m[k]))) return 0;
			set |= B(m[k]);
		}
		for (int k = 0; k < 3; k++) g->pass[3 * p + k] = out[k + 1] = m[k + 1];
		g->hand[p] &= ~set;
		g->cur = (p + 1) % 4;
		if (g->cur == 0) g->stage = S_TAKE;
		return 1;
	}
	case M_TAKE:
		if (g->stage != S_TAKE) return 0;
		for (int q = 0; q < 4; q++)
			for (int k = 0; k < 3; k++) g->hand[receiver(g, q)] |= B(g->pass[3 * q + k]);
		g->stage = S_PLAY;
		g->cur = g->leader = holder(g, C2);
		return 1;
	case M_PLAY:
		if (g->stage != S_PLAY || m[1] < 0 || m[1] > 63 || !(legal_plays(g) & B(m[1]))) return 0;
		out[1] = m[1];
		play_card(g, m[1]);
		return 1;
	case M_TRICK:
		if (g->stage != S_TRICK) return 0;
		resolve_trick(g);
		return 1;
	case M_HAND:
	case M_HAND_ALT:
		if (g->stage != S_MOON && (g->stage != S_HAND || t == M_HAND_ALT)) return 0;
		resolve_hand(g, t == M_HAND_ALT);
		return 1;
	}
	return 0;
}

static int gen_moves(const Game *g, int mv[][5])
{
	int n = 0, st = g->stage;
	if (st == S_PLAY) {
		for (u64 l = legal_plays(g); l; l &= l - 1, n++) {
			int m[5] = { M_PLAY, lo(l), 0, 0, g->cur };
			memcpy(mv[n], m, sizeof m);
		}
		return n;
	}
	if (st == S_PASS || st == S_OVER || st < S_DEAL) return 0;	/* pass choices are not listed */
	int m[5] = { st == S_MOON ? M_HAND : st, 0, 0, 0, g->cur };
	memcpy(mv[n++], m, sizeof m);
	if (st == S_MOON) {
		m[0] = M_HAND_ALT;
		memcpy(mv[n++], m, sizeof m);
	}
	return n;
}

/* EGame*: 0 continues, 2 + p when p alone has the lowest total, 6 for a tie for lowest. */
static int game_state(const Game *g)
{
	int best = 0, n = 0;
	if (g->stage != S_OVER) return 0;
	for (int p = 1; p < 4; p++)
		if (g->tot[p] < g->tot[best]) best = p;
	for (int p = 0; p < 4; p++) n += g->tot[p] == g->tot[best];
	return n > 1 ? 6 : 2 + best;
}

static void replay(int n)
{
	int out[5];
	init_game(&game, game.seed, game.rules);
	for (hpos = 0; hpos < n && apply(&game, hist[hpos], out); hpos++)
		;
}

/* ---------------------------------------------------------------- computer players */

/* Rule-based choice: duck under the winning card, dump the dangerous cards when void. */
static int heur_play(const Game *g, u64 legal)
{
	u64 h = g->hand[g->cur], f, c;
	int qs_out = !(g->played & B(QS)), best = lo(legal), bestv = 1 << 30;
	if (!(legal & (legal - 1))) return lo(legal);
	if (g->ntable == 0) {
		for (c = legal; c; c &= c - 1) {
			int k = lo(c), s = k / 16, v = k % 16;
			if (k == QS) v += 40;
			else if (s == SPADES && qs_out && !(h & B(QS))) v += k < QS ? -6 : 20;
			else if (s == SPADES && (h & B(QS))) v += 8;
			if (s == HEARTS) v += 2;
			if (k == JD && jack_on(g)) v += 30;
			for (int q = 0; q < 4; q++)
				if (q != g->cur && (g->voids[q] & (1 << s))) v += 5;
			if (v < bestv) bestv = v, best = k;
		}
		return best;
	}
	int led = g->table[g->leader] / 16, win = g->table[trick_winner(g)], pts = 0;
	for (int p = 0; p < 4; p++)
		if (g->table[p]) pts += card_points(g, g->table[p]);
	if ((f = legal & SUIT(led))) {
		u64 under = f & (B(win) - 1), safe = f & ~B(QS);
		if (g->ntable == 3 && pts <= 0 && safe) return hi(safe);
		if (under) return hi(under);
		if (led == SPADES) return lo(safe ? safe : f);
		return hi(f);
	}
	if (legal & B(QS)) return QS;
	if (qs_out && (c = legal & (B(AS) | B(KS)))) return hi(c);
	bestv = -(1 << 30);
	for (c = legal; c; c &= c - 1) {
		int k = lo(c), v = k % 16 + 3 * (k / 16 == HEARTS) + 3 * (bits(h & SUIT(k / 16)) <= 2);
		if (k == JD && jack_on(g)) v -= 50;
		if (v > bestv) bestv = v, best = k;
	}
	return best;
}

/* Picks three cards to pass: high spades, high hearts, and short suits to make a void. */
static void heur_pass(const Game *g, int p, int out[3])
{
	u64 h = g->hand[p];
	for (int k = 0; k < 3; k++) {
		int best = lo(h), bestv = -(1 << 30);
		for (u64 c = h; c; c &= c - 1) {
			int card = lo(c), s = card / 16, f = card % 16, v, len = bits(h & SUIT(s));
			if (s == SPADES)
				v = f >= 12 ? (bits(h & SUIT(SPADES) & (B(QS) - 1)) >= 4 ? f : 40 + f) : f - 4;
			else if (s == HEARTS)
				v = f + 6;
			else
				v = f + (len <= 3 ? 10 - 2 * len : 0);
			if (card == JD && jack_on(g)) v = -20;
			if (v > bestv) bestv = v, best = card;
		}
		out[k] = best;
		h &= ~B(best);
	}
}

/* Shooter's choice: the option that leaves the shooter best placed in the match. */
static int moon_choice(const Game *g)
{
	int val[2], out[5];
	for (int alt = 0; alt < 2; alt++) {
		Game t = *g;
		int m[5] = { alt ? M_HAND_ALT : M_HAND, 0, 0, 0, 0 }, s = g->cur, st, low = 1 << 30;
		apply(&t, m, out);
		for (int p = 0; p < 4; p++)
			if (p != s && t.tot[p] < low) low = t.tot[p];
		st = game_state(&t);
		val[alt] = t.tot[s] - low + (st == 0 ? 0 : st == 2 + s ? -1000 : st == 6 && t.tot[s] == low ? -500 : 1000);
	}
	return val[1] <= val[0] ? M_HAND_ALT : M_HAND;
}

/*
 * Deals the cards the searching player cannot see at random, keeping each player's card count,
 * the cards the searcher passed them and, when strict, the suits they have shown void in.
 */
static int sample_world(Game *w, const Game *g, int me, u64 *r, int strict)
{
	u64 unknown = ALL & ~g->played & ~g->hand[me];
	int cap[4], cards[52], n = 0;
	for (int p = 0; p < 4; p++) {
		cap[p] = p == me ? 0 : bits(g->hand[p]);
		w->hand[p] = p == me ? g->hand[me] : 0;
	}
	if (g->pass_mode != PASS_NONE && g->pass[3 * me]) {
		int q = receiver(g, me);
		for (int k = 0; k < 3; k++) {
			int c = g->pass[3 * me + k];
			if (unknown & B(c)) {
				w->hand[q] |= B(c);
				unknown &= ~B(c);
				cap[q]--;
			}
		}
	}
	for (u64 c = unknown; c; c &= c - 1) cards[n++] = lo(c);
	for (int i = n - 1; i > 0; i--) {
		int j = rand_below(r, i + 1), t = cards[i];
		cards[i] = cards[j];
		cards[j] = t;
	}
	/* most constrained suits first: cards whose suit fewer players may hold */
	for (int need = 1; need <= 3; need++)
		for (int i = 0; i < n; i++) {
			int s = cards[i] / 16, ok[3], nok = 0, wsum = 0, pick;
			if (cards[i] < 0) continue;
			for (int p = 0; p < 4; p++)
				if (p != me && cap[p] > 0 && !(strict && (g->voids[p] & (1 << s)))) ok[nok++] = p, wsum += cap[p];
			if (nok == 0) return 0;
			if (nok > need) continue;
			pick = rand_below(r, wsum);
			for (int k = 0; k < nok; k++)
				if ((pick -= cap[ok[k]]) < 0) {
					w->hand[ok[k]] |= B(cards[i]);
					cap[ok[k]]--;
					break;
				}
			cards[i] = -1;
		}
	return 1;
}

/* Plays the hand out with the rule-based player; returns me's points less the others' mean. */
static double playout(Game *w, int me)
{
	int pts[4], s;
	while (w->stage == S_PLAY || w->stage == S_TRICK) {
		if (w->stage == S_TRICK) resolve_trick(w);
		else play_card(w, heur_play(w, legal_plays(w)));
	}
	memcpy(pts, w->hpts, sizeof pts);
	if ((s = shooter(w)) >= 0)
		for (int p = 0; p < 4; p++) pts[p] = p == s ? 0 : pts[p] + 26;
	return pts[me] - (pts[0] + pts[1] + pts[2] + pts[3] - pts[me]) / 3.0;
}

static struct {
	Game root;
	int me, depth, done, best[5], nmoves, moves[13], worlds, want;
	double score[13];
	u64 rng;
} ai;

static void ai_finish_play(int card)
{
	int m[5] = { M_PLAY, card, 0, 0, ai.me };
	memcpy(ai.best, m, sizeof m);
	ai.done = 1;
}

/*
 * Depth 1 plays at random, 2..4 mix random and rule-based play, 5..9 are rule-based, and
 * 10..29 sample the hidden cards 12*(depth-8) times and play each legal card out in every
 * sample; the search runs in slices of eng_generateAIMove_Continue.
 */
static void ai_start(int depth)
{
	Game *g = &ai.root;
	int mv[16][5];
	*g = game;
	ai.me = g->cur;
	ai.depth = depth < 1 ? 1 : depth > 29 ? 29 : depth;
	ai.done = 0;
	ai.rng = ((u64)(unsigned)g->seed << 24) ^ ((u64)hpos << 4) ^ (u64)ai.depth;
	int random = rand_below(&ai.rng, 4) < 5 - ai.depth;
	if (g->stage == S_PASS) {
		int out[3];
		u64 h = g->hand[ai.me];
		heur_pass(g, ai.me, out);
		if (random)
			for (int k = 0; k < 3; k++) {
				do out[k] = lo(h) + rand_below(&ai.rng, hi(h) - lo(h) + 1);
				while (!(h & B(out[k])));
				h &= ~B(out[k]);
			}
		int m[5] = { M_PASS, out[0], out[1], out[2], ai.me };
		memcpy(ai.best, m, sizeof m);
		ai.done = 1;
	} else if (g->stage == S_MOON) {
		int m[5] = { moon_choice(g), 0, 0, 0, ai.me };
		memcpy(ai.best, m, sizeof m);
		ai.done = 1;
	} else if (g->stage != S_PLAY) {
		int m[5] = { -1, 0, 0, 0, 0 };
		memcpy(ai.best, gen_moves(g, mv) ? mv[0] : m, sizeof m);
		ai.done = 1;
	} else {
		u64 l = legal_plays(g);
		ai.nmoves = 0;
		for (u64 c = l; c; c &= c - 1) ai.score[ai.nmoves] = 0, ai.moves[ai.nmoves++] = lo(c);
		if (ai.nmoves == 1) ai_finish_play(ai.moves[0]);
		else if (random) ai_finish_play(ai.moves[rand_below(&ai.rng, ai.nmoves)]);
		else if (ai.depth < 10) ai_finish_play(heur_play(g, l));
		ai.worlds = 0;
		ai.want = 12 * (ai.depth - 8);
	}
}

static double now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1e3 + t.tv_nsec / 1e6;
}

static int ai_continue(void)
{
	double until = now_ms() + 3;
	while (!ai.done && now_ms() < until) {
		Game w = ai.root;
		int ok = 0;
		for (int tries = 0; tries < 20 && !ok; tries++) ok = sample_world(&w, &ai.root, ai.me, &ai.rng, 1);
		if (!ok) sample_world(&w, &ai.root, ai.me, &ai.rng, 0);	/* rare dead end of the greedy deal */
		for (int i = 0; i < ai.nmoves; i++) {
			Game t = w;
			play_card(&t, ai.moves[i]);
			ai.score[i] += playout(&t, ai.me);
		}
		if (++ai.worlds >= ai.want) {
			int b = 0;
			for (int i = 1; i < ai.nmoves; i++)
				if (ai.score[i] < ai.score[b]) b = i;
			ai_finish_play(ai.moves[b]);
		}
	}
	return ai.done;
}

/* ---------------------------------------------------------------- JNI entry points */

#define FN(ret, name) JNIEXPORT ret JNICALL Java_uk_co_zalnovik_heartsfree_HeartsGridView_eng_1##name
#define LOCKED(type, expr) { type r_; pthread_mutex_lock(&lock); r_ = (expr); pthread_mutex_unlock(&lock); return r_; }

static jintArray to_java(JNIEnv *env, const int *v, int n)
{
	jintArray a = (*env)->NewIntArray(env, n);
	if (a) (*env)->SetIntArrayRegion(env, a, 0, n, v);
	return a;
}

static void from_java(JNIEnv *env, jintArray a, int m[5])
{
	int n = a ? (*env)->GetArrayLength(env, a) : 0;
	memset(m, 0, 5 * sizeof *m);
	m[0] = -1;
	if (n > 0) (*env)->GetIntArrayRegion(env, a, 0, n < 5 ? n : 5, m);
}

/* Applies a move at the current history position and cuts any redo tail. */
static int play_move(const int *m)
{
	int out[5];
	if (hpos >= MAXH || !apply(&game, m, out)) return 0;
	memcpy(hist[hpos++], out, sizeof out);
	htotal = hpos;
	return 1;
}

FN(jboolean, initNewGame)(JNIEnv *env, jobject obj, jint seeds, jint rules)
{
	pthread_mutex_lock(&lock);
	init_game(&game, seeds, rules);
	hpos = htotal = ui_count = 0;
	memset(&ai, 0, sizeof ai);
	ai.best[0] = -1;	/* a search still running when the game restarts ends with no move */
	ai.done = 1;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

FN(jint, generateLegalMoves)(JNIEnv *env, jobject obj)
{
	LOCKED(int, ui_count = gen_moves(&game, ui_moves))
}

/* i >= 0: entry i of the legal-move list; -1: the last search's move; [-1,...] for none. */
FN(jintArray, getMoveData)(JNIEnv *env, jobject obj, jint i)
{
	int none[5] = { -1, 0, 0, 0, 0 };
	jintArray a;
	pthread_mutex_lock(&lock);
	a = to_java(env, i == -1 && ai.done ? ai.best : i >= 0 && i < ui_count ? ui_moves[i] : none, 5);
	pthread_mutex_unlock(&lock);
	return a;
}

FN(jboolean, generateAIMove_1Start)(JNIEnv *env, jobject obj, jint depth, jint style)
{
	pthread_mutex_lock(&lock);
	ai_start(depth);
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

FN(jboolean, generateAIMove_1Continue)(JNIEnv *env, jobject obj)
{
	LOCKED(jboolean, ai_continue() ? JNI_TRUE : JNI_FALSE)
}

FN(void, playAIMove)(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	if (ai.done) play_move(ai.best);
	pthread_mutex_unlock(&lock);
}

FN(jboolean, playUserMove)(JNIEnv *env, jobject obj, jintArray move)
{
	int m[5];
	from_java(env, move, m);
	LOCKED(jboolean, play_move(m) ? JNI_TRUE : JNI_FALSE)
}

FN(jboolean, isMoveLegal)(JNIEnv *env, jobject obj, jintArray move)
{
	int m[5], out[5];
	Game t;
	from_java(env, move, m);
	pthread_mutex_lock(&lock);
	t = game;
	pthread_mutex_unlock(&lock);
	return apply(&t, m, out) ? JNI_TRUE : JNI_FALSE;
}

FN(jint, getTotalMovesInHistory)(JNIEnv *env, jobject obj) { LOCKED(int, htotal) }
FN(jint, getCurrentMoveInHistory)(JNIEnv *env, jobject obj) { LOCKED(int, hpos) }

FN(jintArray, getMoveFromHistory)(JNIEnv *env, jobject obj, jint n)
{
	int none[5] = { 0 };
	jintArray a;
	pthread_mutex_lock(&lock);
	a = to_java(env, n >= 0 && n < htotal ? hist[n] : none, 5);
	pthread_mutex_unlock(&lock);
	return a;
}

FN(void, rewindSingleMove)(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	if (hpos > 0) replay(hpos - 1);
	pthread_mutex_unlock(&lock);
}

FN(void, jumpToGivenMove)(JNIEnv *env, jobject obj, jint n)
{
	pthread_mutex_lock(&lock);
	replay(n < 0 ? 0 : n > htotal ? htotal : n);
	pthread_mutex_unlock(&lock);
}

FN(jint, testGameState)(JNIEnv *env, jobject obj) { LOCKED(int, game_state(&game)) }
FN(jint, getCurrentPlayer)(JNIEnv *env, jobject obj) { LOCKED(int, game.cur) }
FN(jint, getGameStage)(JNIEnv *env, jobject obj) { LOCKED(int, game.stage) }
FN(jint, getPassMode)(JNIEnv *env, jobject obj) { LOCKED(int, game.pass_mode) }
FN(jint, getHeartsBroken)(JNIEnv *env, jobject obj) { LOCKED(int, game.broken) }
FN(jint, getDealer)(JNIEnv *env, jobject obj) { LOCKED(int, game.hand_no % 4) }
FN(jint, getLastWinner)(JNIEnv *env, jobject obj) { LOCKED(int, game.last_winner) }

/* [p]: the card p put in the current trick, 0 for none. */
FN(jintArray, getTableCards)(JNIEnv *env, jobject obj)
{
	int v[4];
	pthread_mutex_lock(&lock);
	memcpy(v, game.table, sizeof v);
	pthread_mutex_unlock(&lock);
	return to_java(env, v, 4);
}

/* p's cards in card-code order, then -1 for each empty slot. */
FN(jintArray, getHandCards)(JNIEnv *env, jobject obj, jint p)
{
	int v[13], n = 0;
	pthread_mutex_lock(&lock);
	for (u64 c = p >= 0 && p < 4 ? game.hand[p] : 0; c && n < 13; c &= c - 1) v[n++] = lo(c);
	pthread_mutex_unlock(&lock);
	while (n < 13) v[n++] = -1;
	return to_java(env, v, 13);
}

/* [3p+k]: the k-th card p passed this hand, 0 before the pass. */
FN(jintArray, getPassCards)(JNIEnv *env, jobject obj)
{
	int v[12];
	pthread_mutex_lock(&lock);
	memcpy(v, game.pass, sizeof v);
	pthread_mutex_unlock(&lock);
	return to_java(env, v, 12);
}

/*
 * [0..3] match totals including this hand, [4..7] hand points, [8] who took J♦ this hand (99
 * for nobody yet; a guessed layout that matches allPointsWonInHand and getPlayerHadCleanRound),
 * [9..12] Q♠, [13..16] J♦ and [17..20] moons taken per player in the match.
 */
FN(jintArray, getScoreData)(JNIEnv *env, jobject obj)
{
	int v[21];
	pthread_mutex_lock(&lock);
	memcpy(v, game.tot, 4 * sizeof *v);
	memcpy(v + 4, game.hpts, 4 * sizeof *v);
	v[8] = game.jack;
	memcpy(v + 9, game.qs, 4 * sizeof *v);
	memcpy(v + 13, game.jd, 4 * sizeof *v);
	memcpy(v + 17, game.moons, 4 * sizeof *v);
	pthread_mutex_unlock(&lock);
	return to_java(env, v, 21);
}

/*
 * Rows of four by player: [0..3] penalty (a guessed meaning: the hearts and Q♠ points taken in
 * cards this hand, before the jack and moon), [4..7] hand points, [8..11] match totals.
 */
FN(jintArray, getScoreTableData)(JNIEnv *env, jobject obj)
{
	int v[12];
	pthread_mutex_lock(&lock);
	memcpy(v, game.raw, 4 * sizeof *v);
	memcpy(v + 4, game.hpts, 4 * sizeof *v);
	memcpy(v + 8, game.tot, 4 * sizeof *v);
	pthread_mutex_unlock(&lock);
	return to_java(env, v, 12);
}
