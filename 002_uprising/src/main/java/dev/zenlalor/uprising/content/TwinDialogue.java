/*
 * Produces an eerie chat reply to player text by matching it against an ordered list of keyword
 * rules in Russian and English. Input is first normalized, and the reply language is picked from
 * it. A bare yes or no that follows an earlier topic gets a fixed follow-up line instead of a rule
 * match. Otherwise the first matching rule supplies its topic and one of its variant lines, and
 * unmatched text gets a generic fallback. The caller supplies the previous topic and a turn
 * counter, so follow-ups and repeat replies only work if the caller passes back the topic of the
 * last Reply.
 */
package dev.zenlalor.uprising.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public final class TwinDialogue {
	/**
	 * topic is a rule id, "followup" or "other", and russian records which language the text was
	 * chosen in.
	 */
	public record Reply(String topic, String text, boolean russian) {}

	/**
	 * id doubles as the reply topic; ru and en hold the pipe-separated variants, and each array is
	 * indexed on its own, so their lengths need not match.
	 */
	private record Rule(String id, Pattern pattern, String[] ru, String[] en) {}

	/**
	 * Registration order is match priority, because reply stops at the first rule whose pattern is
	 * found.
	 */
	private static final List<Rule> RULES = new ArrayList<>();
	/**
	 * Runs on normalized text, where ё has already become е, so the range а-я plus Я covers what
	 * remains.
	 */
	private static final Pattern CYRILLIC = Pattern.compile("[а-яА-ЯёЁ]");
	/**
	 * Tells text that holds no letters at all, such as digits only, from text in a Latin alphabet.
	 */
	private static final Pattern LETTER = Pattern.compile("\\p{L}");

	/**
	 * The (?U) flag makes \b and the character classes Unicode-aware, so word boundaries work
	 * around Cyrillic words. The group keeps a pattern's alternation inside the flag's scope.
	 * Splitting on a literal pipe means no variant line can itself contain one.
	 */
	private static void rule(String id, String pattern, String ru, String en) {
		RULES.add(new Rule(
				id,
				Pattern.compile("(?U)(?:" + pattern + ")"),
				ru.split("\\|"),
				en.split("\\|")));
	}

	static {
		// Patterns are matched against normalize output, so they are written in lowercase, without
		// apostrophes ("dont", "whos", "ill kill") and with е in place of ё. A few patterns keep
		// ё, and those words can no longer match after normalization.
		rule("leave",
				"\\b(уходи|отстань|свали|убирайся|проваливай|исчезни|не подходи|оставь меня|leave me|leave|go away|get out|stay away|dont come closer|stop following)\\b",
				"я уже ухожу.|закрой за мной дверь.|ты не увидишь, куда я пошёл.|а если это ты должен уйти?",
				"i'm leaving already.|close the door behind me.|you won't see where i went.|what if you're the one who should leave?");
		rule("help",
				"\\b(помоги|помогите|спаси|спасите|help|help me|save me)\\b",
				"кто должен тебя спасать?|тебя слышат. не только я.|я пробовал звать. они пришли.|не кричи так громко.",
				"who's supposed to save you?|they can hear you. not just me.|i called for help too. they came.|don't shout so loud.");
		// Because "who" is registered before "why", "who are you and why" gets topic "who".
		rule("who",
				"\\b(кто ты|ты кто|кто это|кто здесь|кто тут|кто там|who are you|who is there|whos there|who is that|who are u|who r u)\\b",
				"ты же видишь меня.|тут уже был один с таким ником.|я думал, это ты мне скажешь.|посмотри внимательнее.",
				"you can see me.|there was already someone here with that name.|i thought you'd tell me.|look closer.");
		rule("identity",
				"\\b(как тебя зовут|твое имя|твoй ник|твой ник|what is your name|whats your name|your name|your username)\\b",
				"у нас одинаковое имя. почти.|посмотри на мой ник ещё раз.|а ты уверен, что твоё настоящее?|ты уже знаешь мой ник.",
				"we have the same name. almost.|look at my name again.|are you sure yours is real?|you already know my name.");
		rule("where",
				"\\b(где ты|ты где|где находишься|где находишся|where are you|where r you|where are u|where did you go)\\b",
				"там, куда ты ещё не посмотрел.|я ближе, чем в прошлый раз.|не поворачивайся сразу.|у твоего дома.",
				"where you haven't looked yet.|closer than last time.|don't turn around just yet.|near your house.");
		// "why" comes before "purpose", so "why are you here what do you want" gets a "why" reply.
		rule("why",
				"\\b(почему|зачем|для чего|с какой целью|why|what for)\\b",
				"я хотел посмотреть, что ты сделаешь.|потому что ты открыл мне дверь.|почему ты спрашиваешь сейчас?|ты бы сделал так же.",
				"i wanted to see what you'd do.|because you opened the door for me.|why are you asking now?|you would have done the same.");
		rule("purpose",
				"\\b(что ты хочешь|чего ты хочешь|что тебе нужно|чего тебе надо|what do you want|what do u want|what are you doing)\\b",
				"вернуть то, что ты занял.|чтобы ты перестал копировать меня.|пока просто поговорить.|мне нужен мой мир.",
				"to get back what you took.|for you to stop copying me.|just to talk. for now.|i want my world back.");
		// Single words such as "бот" and "fake" count anywhere in the sentence, so this rule fires
		// broadly for any text that later rules would also match.
		rule("fake",
				"\\b(настоящий|настоящая|это мод|бот|фейк|ненастоящий|ты игрок|ты человек|are you real|are you a player|are you human|are you a bot|is this a mod|fake|real player)\\b",
				"попробуй подойти и проверь.|а ты настоящий?|если я отвечаю, какая разница?|посмотри на мой ник ещё раз.",
				"come closer and check.|are you real?|if i'm answering, does it matter?|look at my name again.");
		rule("sight",
				"\\b(я тебя вижу|вижу тебя|не вижу тебя|ты меня видишь|ты видишь меня|i see you|i can see you|i cant see you|can you see me|do you see me)\\b",
				"да. и ты меня заметил не сразу.|тогда почему ты смотришь не туда?|теперь вижу.|я тоже тебя вижу.",
				"yes. it took you a while to notice me.|then why are you looking the wrong way?|i can now.|i see you too.");
		rule("follow",
				"\\b(следишь|преследуешь|идешь за мной|бежишь за мной|почему идешь|following me|follow me|watching me|stalking me|chasing me)\\b",
				"ты идёшь туда же, куда и я.|я не двигался. посмотри снова.|ты заметил только сейчас?|я жду, когда ты остановишься.",
				"you're going the same way i am.|i haven't moved. look again.|you only noticed now?|i'm waiting for you to stop.");
		rule("home",
				"\\b(мой дом|моем доме|моего дома|моя база|домой|my house|my home|my base|inside my house|at my house)\\b",
				"я был там до тебя.|ты забыл закрыть окно.|я ничего не трогал. пока.|чья кровать возле стены?",
				"i was there before you.|you forgot to close the window.|i didn't touch anything. yet.|whose bed is by the wall?");
		rule("sleep",
				"\\b(кровать|спать|сон|ложусь спать|bed|sleep|sleeping)\\b",
				"ложись. я подожду.|не закрывай глаза надолго.|я не буду будить тебя.|ты точно один в комнате?",
				"go to sleep. i'll wait.|don't close your eyes for too long.|i won't wake you.|are you sure you're alone in there?");
		rule("kill",
				"\\b(убью|убить|умрешь|сдохни|сражайся|подеремся|kill you|ill kill|i will kill|fight me|die)\\b",
				"попробуй.|ты уже это делал.|а если ударишь не того?|я не собираюсь стоять на месте.",
				"try it.|you've done that already.|what if you hit the wrong one?|i'm not going to stand still.");
		rule("fear",
				"\\b(страшно|боюсь|жутко|напугал|страшный|scared|afraid|creepy|terrified|you scared me|scary)\\b",
				"тогда не смотри в окно.|я ещё не подошёл.|я тоже испугался, когда увидел тебя.|мне было так же.",
				"then don't look at the window.|i haven't come close yet.|you scared me too.|that's how i felt.");
		rule("sheep",
				"\\b(овца|овцу|овечка|овцы|барашек|sheep|lamb)\\b",
				"ты посмотрел на её ногу?|она не должна была быть здесь.|ты успел заметить пятно?|не все из них обычные.",
				"did you look at its leg?|it wasn't supposed to be here.|did you notice the mark?|not all of them are ordinary.");
		rule("cow",
				"\\b(корова|корову|коровы|коров|cow|cows)\\b",
				"ты не помнишь, сколько их было?|они появляются, когда ты голоден.|лучше посчитай ещё раз.|одной было недостаточно?",
				"don't you remember how many there were?|they appear when you're hungry.|count them again.|wasn't one enough?");
		rule("paint",
				"\\b(paint broken|paint|пейнт|пэйнт|краска|чернила|ink)\\b",
				"он уже выбрался.|не подходи к чёрному пятну.|ты привлёк его внимание.|я тоже от него бежал.",
				"he's already out.|don't go near the black mark.|you got his attention.|i ran from him too.");
		rule("window",
				"\\b(окно|окна|окном|стекло|window|windows|glass)\\b",
				"она не всегда сверху.|ты закрыл все окна?|не стой к нему спиной.|в этот раз я не у окна.",
				"she doesn't always look from above.|did you close every window?|don't turn your back to it.|this time i'm not at the window.");
		rule("door",
				"\\b(дверь|двери|дверью|закрыто|заперто|door|doors|locked)\\b",
				"я не держу её.|попробуй ещё раз.|ты запер её изнутри?|стены ещё можно сломать.",
				"i'm not holding it.|try again.|did you lock it from inside?|you can still break the wall.");
		// greet is registered late, so "hi where are you" is answered as "where" rather than as a
		// greeting.
		rule("greet",
				"\\b(привет|прив|здравствуй|здравствуйте|хай|дарова|hello|hi|hey|hey there|yo)\\b",
				"привет.|ты меня наконец заметил.|я думал, ты не ответишь.|не говори так громко.",
				"hello.|you finally noticed me.|i thought you wouldn't answer.|don't talk so loud.");
		// The apostrophe-free forms such as "whats going on" match "what's going on" once
		// normalize has removed the apostrophe.
		rule("questions",
				"\\b(что происходит|что случилось|что это|что за|what is happening|what is going on|whats going on|what happened|what is that)\\b",
				"я тоже сначала не понял.|оно началось до твоего прихода.|ты ведь сам это видел.|мне не стоит отвечать здесь.",
				"i didn't understand at first either.|it started before you got here.|you saw it yourself.|i shouldn't answer here.");
		// Each variant list may contain lines without words, such as "...". Splitting does not
		// drop them because the pipe separates them from the other lines.
		rule("silence",
				"\\b(молчи|замолчи|тише|перестань|shut up|be quiet|stop talking|stop it)\\b",
				"...|хорошо.|ты первый заговорил.|тогда слушай.",
				"...|okay.|you spoke first.|then listen.");
		rule("thanks",
				"\\b(спасибо|благодарю|спс|thanks|thank you|thx)\\b",
				"не за что.|не благодари меня.|ты не знаешь, за что благодаришь.|пока не за что.",
				"you're welcome.|don't thank me.|you don't know what you're thanking me for.|not yet.");
		rule("insult",
				"\\b(дурак|идиот|тупой|пидор|блять|бля|сука|fuck|shit|idiot|stupid|asshole)\\b",
				"ты всегда так разговариваешь?|я запомню.|ты сердишься на меня или на себя?|громче. пусть услышат.",
				"do you always talk like that?|i'll remember that.|are you angry at me or yourself?|louder. let them hear.");
		rule("laugh",
				"\\b(хаха|ахаха|лол|ха ха|lol|lmao|haha|hahaha)\\b",
				"не смешно.|тебе ещё смешно?|хорошо. смейся.|я тоже сначала смеялся.",
				"it's not funny.|still funny?|good. keep laughing.|i laughed at first too.");
		rule("time",
				"\\b(сколько времени|который час|what time is it|what time)\\b",
				"часы идут неправильно.|сколько ты уже здесь?|не смотри на время.|оно почти закончилось.",
				"the clock is wrong.|how long have you been here?|dont look at the time.|its almost over.");
		rule("night",
				"\\b(ночь|ночью|темно|dark|night|darkness)\\b",
				"ночью они ближе.|не зажигай всё сразу.|ты слышишь это в темноте?|погаси последний факел.",
				"they come closer at night.|dont light everything at once.|can you hear it in the dark?|put out the last torch.");
		rule("light",
				"\\b(факел|факела|свет|torch|torches|lights|light)\\b",
				"этот тоже погаснет.|проверь факел за спиной.|свет ему не мешает.|оставь один для меня.",
				"that one will go out too.|check the torch behind you.|the light doesnt bother it.|leave one for me.");
		rule("food",
				"\\b(голод|голоден|голодный|еда|есть хочу|hungry|hunger|food|starving)\\b",
				"ты слышишь коров?|еда совсем рядом.|сначала посмотри на ноги.|оно тоже голодное.",
				"do you hear the cows?|food is nearby.|look at their legs first.|its hungry too.");
		rule("sound",
				"\\b(слышишь|слышу|звук|шаги|шум|hear|sound|footsteps|noise)\\b",
				"я слышу два шага. а ты один.|это не мои шаги.|теперь ты тоже слышишь?|не двигайся. слушай.",
				"i hear two sets of steps. you are alone.|those arent my footsteps.|you hear it now too?|dont move. listen.");
		rule("music",
				"\\b(музыка|песня|мелодия|music|song|melody)\\b",
				"она играет раньше, чем он приходит.|не выключай звук.|она становится громче.|ты её уже слышал?",
				"it starts before he arrives.|dont turn the sound off.|its getting louder.|have you heard it before?");
		rule("friend",
				"\\b(друг|друзья|дружить|friend|friends|friendly)\\b",
				"твой друг не знает, что ты здесь.|можешь звать меня другом.|я не обещал помогать.|а он знает твой ник?",
				"your friend doesnt know youre here.|you can call me a friend.|i never promised to help.|does he know your name?");
		// "один" and "одна" match as whole words, so any sentence that uses them as an ordinary
		// number also lands here.
		rule("alone",
				"\\b(один|одна|одному|alone|by myself|only player)\\b",
				"в списке нас двое.|я тоже так думал.|я не один.|ты только что был один.",
				"there are two names in the list.|i thought so too.|im not alone.|you were alone just now.");
		rule("server",
				"\\b(сервер|локальная сеть|сеть|server|multiplayer|lan)\\b",
				"ты открыл мир.|посмотри список игроков.|кто ещё подключился?|ты не закрыл его.",
				"you opened the world.|check the player list.|who else joined?|you didnt close it.");
		rule("blocks",
				"\\b(блок|блоки|копать|кирка|mine|mining|blocks|pickaxe)\\b",
				"продолжай копать.|под этим блоком пусто.|я слышу как ты копаешь.|не ломай следующий.",
				"keep digging.|theres nothing under that block.|i hear you mining.|dont break the next one.");
		rule("diamonds",
				"\\b(алмаз|алмазы|diamond|diamonds)\\b",
				"они не должны быть там.|уже нашёл?|сначала оглядись.|это не твои алмазы.",
				"they shouldnt be there.|found them already?|look around first.|those arent your diamonds.");
		rule("coordinates",
				"\\b(координаты|коорды|куда идти|coordinates|coords|which way)\\b",
				"не смотри на координаты.|иди обратно.|я запомнил это место.|ты уже проходил здесь.",
				"dont look at your coordinates.|go back.|i remember this place.|youve been here already.");
		rule("weather",
				"\\b(дождь|гроза|погода|rain|storm|weather)\\b",
				"теперь нас не услышат.|подожди пока закончится.|это не гром.|он любит дождь.",
				"now they wont hear us.|wait until its over.|that wasnt thunder.|he likes the rain.");
		rule("run",
				"\\b(бежать|беги|убегаю|убежать|run|running|escape)\\b",
				"ты уже опоздал.|я бы тоже побежал.|не оглядывайся.|попробуй не останавливаться.",
				"youre already too late.|id run too.|dont look back.|try not to stop.");
		rule("wait",
				"\\b(стой|подожди|жди|wait|hold on|stop moving)\\b",
				"я стою.|я не двигался.|теперь твоя очередь.|я подожду.",
				"im standing still.|i didnt move.|your turn now.|ill wait.");
		rule("look",
				"\\b(смотри|посмотри|оглянись|look|turn around)\\b",
				"я уже смотрю.|лучше ты посмотри.|не туда.|поздно.",
				"im already looking.|you look instead.|wrong way.|too late.");
		rule("trust",
				"\\b(верю|не верю|доверяю|обманываешь|trust|believe|lying|lie)\\b",
				"я ещё не солгал.|проверь сам.|ты мне незнаком.|это была правда.",
				"i havent lied yet.|check for yourself.|i dont know you.|that was true.");
		rule("record",
				"\\b(записываю|снимаю|запись|ютуб|recording|youtube|video)\\b",
				"они это увидят?|оставь звук включённым.|не вырезай этот момент.|а запись точно идёт?",
				"will they see this?|leave the sound on.|dont cut this part.|are you sure its recording?");
		rule("game",
				"\\b(игра|майнкрафт|minecraft|game)\\b",
				"ты уверен что это игра?|я играл здесь раньше.|не выходи из мира.|твой мир помнит меня.",
				"are you sure its a game?|i played here before.|dont leave the world.|your world remembers me.");
		// goodbye has the lowest priority, so "bye see you at my house" is answered as "home".
		rule("goodbye",
				"\\b(пока|прощай|до встречи|goodbye|bye|see you)\\b",
				"ещё увидимся.|не закрывай игру.|я ещё здесь.|пока.",
				"see you again.|dont close the game.|im still here.|bye.");
	}

	/**
	 * Null becomes the empty string, which reply treats as no input. Curly apostrophes are unified
	 * and then all apostrophes are removed. This happens before punctuation becomes spaces so that
	 * "who's" stays one word, "whos", and does not split into "who s". For example, "Who's
	 * THERE?!" becomes "whos there". Lowercasing comes first so that Ё is also folded to е.
	 */
	private static String normalize(String in) {
		if (in == null) return "";
		return in.toLowerCase(Locale.ROOT).replace('ё', 'е').replace('’', '\'')
				.replaceAll("['’]", "")
				.replaceAll("[^\\p{L}\\p{N}]+", " ").trim().replaceAll("\\s+", " ");
	}

	/**
	 * The pattern is compiled on every call. Trailing + such as in "no+" and "нет+" accept
	 * stretched words like "nooo". A match anywhere counts, so "no thanks i am fine" is a refusal.
	 */
	public static boolean jokeRefusal(String in) {
		String t = normalize(in);
		return Pattern.compile("(?U)\\b(нет+|неа+|не хочу|не надо|не нужно|no+|nope|nah|not really|dont want|no thanks|no thank you)\\b").matcher(t).find();
	}

	/**
	 * The no-words нет+, no+, nope, nah and не хочу appear here as well as in jokeRefusal, so
	 * those inputs count as both an answer and a refusal. "неа" has no + here, so "неаа" is a
	 * refusal but not an answer.
	 */
	public static boolean jokeAnswer(String in) {
		String t = normalize(in);
		return Pattern.compile("(?U)\\b(да+|ага+|угу+|конечно|хочу|нет+|неа|не хочу|yes+|yeah+|yep|yup|sure|of course|no+|nope|nah)\\b").matcher(t).find();
	}

	/**
	 * Returns null when normalization leaves nothing, for example for "?!" or whitespace. random
	 * decides which variant is used and whether a repeat is called out; turn shifts the variant
	 * choice.
	 */
	public static Reply reply(String in, String lastTopic, int turn, boolean russianContext, Random random) {
		String text = normalize(in);
		if (text.isEmpty()) return null;
		// Any Cyrillic letter selects Russian, so mixed "hi привет" replies in Russian. Only text
		// with no letters at all, such as "123", falls back to russianContext.
		boolean ru = CYRILLIC.matcher(text).find() || (!LETTER.matcher(text).find() && russianContext);
		// matches() requires the whole normalized text to be the word, so "yes" qualifies but "yes
		// sure" or "yess" do not.
		boolean yes = text.matches("(да|ага|конечно|угу|yes|yeah|yep|yup|sure)");
		boolean no = text.matches("(нет|неа|нету|no|nope|nah)");
		Rule selected = null;
		// Without a non-empty previous topic, a bare "yes" or "no" is sent through the rules like
		// any other text. With one, the rules are skipped entirely.
		boolean shortAnswer = (yes || no) && lastTopic != null && !lastTopic.isEmpty();
		if (!shortAnswer) {
			// The scan stops at the first rule whose pattern is found anywhere in the text, so
			// earlier rules shadow later ones.
			for (Rule r : RULES) {
				if (r.pattern.matcher(text).find()) {
					selected = r;
					break;
				}
			}
		}
		if (selected == null) {
			if (shortAnswer) {
				String answer;
				// lastTopic is non-null here because shortAnswer required it. Topics not listed,
				// including "followup" and "other", take the default branch.
				switch (lastTopic) {
					case "home", "window", "door" -> answer = ru ? (yes ? "тогда посмотри ещё раз." : "ты уверен, что проверил всё?") : (yes ? "then look again." : "are you sure you checked everything?");
					case "fear", "help" -> answer = ru ? (yes ? "я тоже это слышу." : "тогда не оборачивайся.") : (yes ? "i hear it too." : "then don't turn around.");
					case "who", "identity", "fake" -> answer = ru ? (yes ? "тогда почему у нас почти одинаковый ник?" : "посмотри на мой ник ещё раз.") : (yes ? "then why are our names almost the same?" : "look at my name again.");
					case "leave" -> answer = ru ? (yes ? "хорошо. только не закрывай дверь." : "тогда я останусь.") : (yes ? "okay. just don't close the door." : "then i'll stay.");
					default -> answer = ru ? (yes ? "я так и думал." : "тогда почему ты всё ещё здесь?") : (yes ? "i thought so." : "then why are you still here?");
				}
				// The topic "followup" matches no rule id, so the next turn can neither trigger a
				// repeat remark nor another topic-specific follow-up.
				return new Reply("followup", answer, ru);
			}
			String[] fallback = ru
					? new String[] {"я слышу тебя.", "ты уверен?", "повтори ещё раз.", "я не совсем понял.", "зачем ты мне это говоришь?", "я слушаю."}
					: new String[] {"i can hear you.", "are you sure?", "say that again.", "i don't quite understand.", "why are you telling me this?", "i'm listening."};
			// The random draw plus turn is wrapped with floorMod, so the index stays within 0 to 5
			// even for a negative turn. For example, a draw of 4 with turn 3 gives 7 mod 6 = 1,
			// which picks "are you sure?".
			return new Reply("other", fallback[Math.floorMod(random.nextInt(fallback.length) + turn, fallback.length)], ru);
		}
		String[] answers = ru ? selected.ru : selected.en;
		// The same scheme is used for rules with four variants: a draw of 2 with turn 5 gives 7
		// mod 4 = 3, the fourth line. This draw always happens, even when the repeat branch below
		// replaces the line.
		int index = Math.floorMod(random.nextInt(answers.length) + turn, answers.length);
		// The repeat remark needs the same topic as last time, a turn above zero, and a
		// one-in-four draw. The draw is only taken when the first two conditions hold. The
		// returned topic stays the rule id, so asking again can trigger the remark again.
		if (selected.id.equals(lastTopic) && turn > 0 && random.nextInt(4) == 0) {
			return new Reply(selected.id, ru ? "ты уже спрашивал об этом." : "you already asked me that.", ru);
		}
		return new Reply(selected.id, answers[index], ru);
	}
}
