/* Stand-in for the game server the app talks to: not the real server, a small in-memory one for tests and local runs. */
package gameserver;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game server: its players, sessions, games, moves, messages, feedback and
 * images, kept in memory, and the rules that change them. Every public method is synchronized on
 * the store. A rule that refuses a request throws {@link Failure} with the HTTP status and the
 * text the client gets.
 */
public final class Store {

    /**
     * The exact bodies the app compares with its strings server_error_already_in_use_by_other_native_account
     * and server_error_already_in_use_by_other_facebook_account (res/values/strings.xml).
     */
    public static final String ALREADY_IN_USE_BY_OTHER_NATIVE_ACCOUNT = "This email is already in use by another account.";
    public static final String ALREADY_IN_USE_BY_OTHER_FACEBOOK_ACCOUNT = "This email is already in use by a Facebook account.";

    public static final int BOARD_SIZE = 25;
    public static final int BOARD_WIDTH = 5;
    public static final int RANKING_PAGE_SIZE = 20;
    public static final int START_HAMMERS = 3;

    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).withZone(ZoneOffset.UTC);
    private static final String USERNAME_PATTERN = "^[a-zA-Z-_0-9]{3,20}$";

    /** Thrown for a refused request: the status and the text sent back as the body. */
    public static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class Player {
        String id;
        String username;
        /** GUEST, NATIVE, FACEBOOK or ROBOT. */
        String service;
        String email;
        String password;
        String facebookId;
        String facebookToken;
        String imageUrl;
        String thumbnailImageUrl;
        String winnerImageUrl;
        String looserImageUrl;
        String city;
        String country;
        int hammers;
        int gamesWon;
        int gamesLost;
        int gamesTie;
        final Set<String> friendIds = new LinkedHashSet<String>();
        final Set<String> devices = new LinkedHashSet<String>();

        public String getId() { return id; }
        public String getUsername() { return username; }
        public String getService() { return service; }
        public String getEmail() { return email; }
        public String getFacebookId() { return facebookId; }
        public String getImageUrl() { return imageUrl; }
        public String getThumbnailImageUrl() { return thumbnailImageUrl; }
        public String getWinnerImageUrl() { return winnerImageUrl; }
        public String getLooserImageUrl() { return looserImageUrl; }
        public String getCity() { return city; }
        public String getCountry() { return country; }
        public int getHammers() { return hammers; }
        public int getGamesWon() { return gamesWon; }
        public int getGamesLost() { return gamesLost; }
        public int getGamesTie() { return gamesTie; }

        public boolean isRobot() {
            return "ROBOT".equals(service);
        }

        public int getPoints() {
            return 3 * gamesWon + gamesTie;
        }

        public boolean passwordIs(String candidate) {
            return password != null && password.equals(candidate);
        }
    }

    public static class Move {
        String type;
        String playerId;
        String time;
        List<Integer> indexes;
        String operator;
        Integer index;

        public String getType() { return type; }
        public String getPlayerId() { return playerId; }
        public String getTime() { return time; }
        public List<Integer> getIndexes() { return indexes; }
        public String getOperator() { return operator; }
        public Integer getIndex() { return index; }
    }

    public static class Message {
        String id;
        String senderId;
        String text;
        String time;

        public String getId() { return id; }
        public String getSenderId() { return senderId; }
        public String getText() { return text; }
        public String getTime() { return time; }
    }

    public static class Game {
        String id;
        String player1Id;
        String player2Id;
        String difficulty;
        String gameType;
        List<Integer> numbers;
        int forcedFirstNumber;
        /** PENDING_APPROVAL, DECLINED, ACTIVE, TIE or WINNER. */
        String state;
        /** Whose answer or turn it is while running, the winner or the decliner when over. */
        String statePlayerId;
        List<Integer> winnerIndexes;
        final List<Move> moves = new ArrayList<Move>();
        final List<Message> messages = new ArrayList<Message>();
        /** How many messages each player had when it last fetched or sent one. */
        final Map<String, Integer> messagesRead = new HashMap<String, Integer>();

        public String getId() { return id; }
        public String getPlayer1Id() { return player1Id; }
        public String getPlayer2Id() { return player2Id; }
        public String getDifficulty() { return difficulty; }
        public String getGameType() { return gameType; }
        public List<Integer> getNumbers() { return numbers; }
        public int getForcedFirstNumber() { return forcedFirstNumber; }
        public String getState() { return state; }
        public String getStatePlayerId() { return statePlayerId; }
        public List<Integer> getWinnerIndexes() { return winnerIndexes; }
        public List<Move> getMoves() { return moves; }
        public List<Message> getMessages() { return messages; }

        public boolean has(String playerId) {
            return player1Id.equals(playerId) || player2Id.equals(playerId);
        }

        public String opponentOf(String playerId) {
            return player1Id.equals(playerId) ? player2Id : player1Id;
        }

        /** The opponent's messages that came after the player last fetched or sent one. */
        int unreadBy(String playerId) {
            Integer read = messagesRead.get(playerId);
            int unread = 0;
            for (Message message : messages.subList(read == null ? 0 : read, messages.size())) {
                if (!message.senderId.equals(playerId)) {
                    unread++;
                }
            }
            return unread;
        }

        public boolean isRunning() {
            return "ACTIVE".equals(state) || "PENDING_APPROVAL".equals(state);
        }

        /** Owner of each cell after replaying the moves: null for a free or destroyed cell. */
        String[] owners() {
            String[] owners = new String[BOARD_SIZE];
            int[] hits = new int[BOARD_SIZE];
            for (Move move : moves) {
                if ("CALCULATED".equals(move.type)) {
                    for (Integer cell : move.indexes) {
                        owners[cell] = move.playerId;
                        hits[cell] = 0;
                    }
                } else if ("HAMMER".equals(move.type)) {
                    hits[move.index]++;
                    if (hits[move.index] == 2) {
                        owners[move.index] = null;
                    }
                }
            }
            return owners;
        }

        /** Hammer hits on each cell since it was last claimed. */
        int[] hits() {
            int[] hits = new int[BOARD_SIZE];
            for (Move move : moves) {
                if ("CALCULATED".equals(move.type)) {
                    for (Integer cell : move.indexes) {
                        hits[cell] = 0;
                    }
                } else if ("HAMMER".equals(move.type)) {
                    hits[move.index]++;
                }
            }
            return hits;
        }

        /** The number the player calculates from: the result of their last calculation. */
        int firstNumberFor(String playerId) {
            int first = forcedFirstNumber;
            for (Move move : moves) {
                if ("CALCULATED".equals(move.type) && move.playerId.equals(playerId)) {
                    first = numbers.get(move.indexes.get(move.indexes.size() - 1));
                }
            }
            return first;
        }

        boolean hasDestroyedAPiece(String playerId) {
            Map<Integer, Integer> hammered = new HashMap<Integer, Integer>();
            for (Move move : moves) {
                if ("HAMMER".equals(move.type) && move.playerId.equals(playerId)) {
                    Integer count = hammered.get(move.index);
                    hammered.put(move.index, count == null ? 1 : count + 1);
                }
            }
            return hammered.containsValue(2);
        }
    }

    public static class Feedback {
        String id;
        String playerId;
        String text;

        public String getId() { return id; }
        public String getPlayerId() { return playerId; }
        public String getText() { return text; }
    }

    /** What a move answers: the game and the mover after it. */
    public static class MoveResult {
        final Game game;
        final Player mover;
        final String hammerRewardMessage;

        MoveResult(Game game, Player mover, String hammerRewardMessage) {
            this.game = game;
            this.mover = mover;
            this.hammerRewardMessage = hammerRewardMessage;
        }
    }

    /** An uploaded image, served back at its path. */
    public static class Image {
        final byte[] bytes;
        final String contentType;

        Image(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private static class RandomRequest {
        String playerId;
        String difficulty;
        String gameType;
    }

    private final Random random = new Random();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Game> games = new LinkedHashMap<String, Game>();
    private final List<RandomRequest> randomRequests = new ArrayList<RandomRequest>();
    private final Map<String, String> resetRequests = new HashMap<String, String>();
    private final List<Feedback> feedback = new ArrayList<Feedback>();
    private final Map<String, Image> images = new HashMap<String, Image>();
    private String lastResetRequestId;
    private long lastMillis;
    private int imageCounter;

    public Store() {
        reset();
    }

    /** Back to the start: only the three robots. */
    public synchronized void reset() {
        players.clear();
        sessions.clear();
        games.clear();
        randomRequests.clear();
        resetRequests.clear();
        feedback.clear();
        images.clear();
        lastResetRequestId = null;
        addRobot("rookie", "Rookie");
        addRobot("intermediate", "Intermediate");
        addRobot("superGenius", "Super Genius");
    }

    private void addRobot(String id, String username) {
        Player robot = new Player();
        robot.id = id;
        robot.username = username;
        robot.service = "ROBOT";
        players.put(id, robot);
    }

    /** Now in the Message format; strictly later than the previous call, so order is kept. */
    synchronized String now() {
        lastMillis = Math.max(Instant.now().toEpochMilli(), lastMillis + 1);
        return TIME_FORMAT.format(Instant.ofEpochMilli(lastMillis));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private Player newPlayer(String service) {
        Player player = new Player();
        player.id = newId();
        player.service = service;
        player.hammers = START_HAMMERS;
        players.put(player.id, player);
        return player;
    }

    private String newSession(Player player) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, player.id);
        return token;
    }

    // ---------------------------------------------------------------- accounts and sessions

    /** A new guest: returns {authServiceId, accessToken}. */
    public synchronized String[] guestSignup() {
        Player player = newPlayer("GUEST");
        return new String[]{player.id, newSession(player)};
    }

    public synchronized String[] signup(String email, String password) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+")) {
            throw new Failure(400, "Invalid email address");
        }
        if (password == null || password.isEmpty()) {
            throw new Failure(400, "Password is missing");
        }
        Player existing = playerByEmail(email);
        if (existing != null) {
            throw new Failure(409, "FACEBOOK".equals(existing.service)
                    ? ALREADY_IN_USE_BY_OTHER_FACEBOOK_ACCOUNT : ALREADY_IN_USE_BY_OTHER_NATIVE_ACCOUNT);
        }
        Player player = newPlayer("NATIVE");
        player.email = email.trim();
        player.password = password;
        return new String[]{player.id, newSession(player)};
    }

    public synchronized String[] signin(String email, String password) {
        Player player = playerByEmail(email);
        if (player == null || !player.passwordIs(password)) {
            throw new Failure(401, "Incorrect email or password");
        }
        return new String[]{player.id, newSession(player)};
    }

    /**
     * The player the auth headers name, or 403. A Facebook account is known by its Facebook user
     * id; when createFacebook is set (the login call) an unknown one becomes a new player.
     */
    public synchronized Player authenticate(String service, String token, String serviceId, String email,
                                            boolean createFacebook) {
        if ("facebook".equalsIgnoreCase(service)) {
            if (serviceId == null) {
                throw new Failure(403, "Not logged in: no Facebook user id");
            }
            Player player = playerByFacebookId(serviceId);
            Player linked = players.get(serviceId);
            if (player == null && linked != null && linked.facebookId != null) {
                // An account linked with Facebook that signs in with Facebook keeps sending its own id.
                player = linked;
            }
            if (player == null && createFacebook) {
                player = newPlayer("FACEBOOK");
                player.facebookId = serviceId;
            }
            if (player == null) {
                throw new Failure(403, "Not logged in: unknown Facebook account");
            }
            if (token != null) {
                player.facebookToken = token;
            }
            return player;
        }
        String playerId = token == null ? null : sessions.get(token);
        Player player = playerId == null ? null : players.get(playerId);
        if (player == null
                || (serviceId != null && !serviceId.equals(player.id))
                || ("NATIVE".equalsIgnoreCase(service) && email != null && !email.trim().equalsIgnoreCase(player.email))) {
            throw new Failure(403, "Not logged in: the session is unknown or has ended");
        }
        return player;
    }

    public synchronized Player update(Player caller, String username, String city, String country, String imageUrl) {
        if (username != null) {
            if (!username.matches(USERNAME_PATTERN)) {
                throw new Failure(400, "A username has 3 to 20 letters, digits, - or _");
            }
            Player other = playerByUsername(username);
            if (other != null && other != caller) {
                throw new Failure(409, "Username " + username + " is already taken");
            }
            caller.username = username;
        }
        if (city != null) {
            caller.city = city;
        }
        if (country != null) {
            caller.country = country;
        }
        if (imageUrl != null) {
            caller.imageUrl = imageUrl;
        }
        return caller;
    }

    public synchronized Player linkFacebook(Player caller, String facebookId, String token) {
        if (facebookId == null || facebookId.isEmpty()) {
            throw new Failure(400, "Facebook user id is missing");
        }
        Player other = playerByFacebookId(facebookId);
        if (other != null && other != caller) {
            throw new Failure(409, "This Facebook account is linked to another player");
        }
        caller.facebookId = facebookId;
        caller.facebookToken = token;
        return caller;
    }

    /** Every other player linked with Facebook: the stand-in cannot ask Facebook who is a friend. */
    public synchronized List<Player> facebookFriends(Player caller) {
        List<Player> result = new ArrayList<Player>();
        for (Player player : players.values()) {
            if (player != caller && player.facebookId != null) {
                result.add(player);
            }
        }
        return result;
    }

    public synchronized Player registerDevice(Player caller, String registrationId) {
        if (registrationId == null || registrationId.isEmpty()) {
            throw new Failure(400, "Registration id is missing");
        }
        for (Player player : players.values()) {
            player.devices.remove(registrationId);
        }
        caller.devices.add(registrationId);
        return caller;
    }

    /** Forgets the device and ends the session the call came with. */
    public synchronized void logout(Player caller, String registrationId, String token) {
        if (registrationId != null) {
            caller.devices.remove(registrationId);
        }
        if (token != null) {
            sessions.remove(token);
        }
    }

    public synchronized Player adPlayed(Player caller) {
        caller.hammers++;
        return caller;
    }

    /** Makes a reset request for the account with this email, logs its link and returns its id. */
    public synchronized String requestPasswordReset(String email) {
        Player player = playerByEmail(email);
        if (player == null || !"NATIVE".equals(player.service)) {
            throw new Failure(404, "No account uses the email " + email);
        }
        String requestId = newId();
        resetRequests.put(requestId, player.id);
        lastResetRequestId = requestId;
        System.out.println("[gameserver] Password reset requested for " + player.email
                + ": nuxo://reset-password?requestId=" + requestId);
        return requestId;
    }

    public synchronized void resetPassword(String requestId, String password) {
        String playerId = requestId == null ? null : resetRequests.get(requestId);
        if (playerId == null) {
            throw new Failure(404, "Unknown or used password reset request");
        }
        if (password == null || password.isEmpty()) {
            throw new Failure(400, "Password is missing");
        }
        players.get(playerId).password = password;
        resetRequests.remove(requestId);
    }

    // ---------------------------------------------------------------- friends, search, rankings

    public synchronized List<Player> friends(Player caller) {
        List<Player> result = new ArrayList<Player>();
        for (String id : caller.friendIds) {
            result.add(players.get(id));
        }
        return result;
    }

    public synchronized Player addFriend(Player caller, String friendId) {
        Player friend = players.get(friendId);
        if (friend == null) {
            throw new Failure(404, "No player with id " + friendId);
        }
        if (friend == caller) {
            throw new Failure(400, "You cannot be your own friend");
        }
        caller.friendIds.add(friendId);
        return friend;
    }

    public synchronized Player removeFriend(Player caller, String friendId) {
        if (!caller.friendIds.remove(friendId)) {
            throw new Failure(404, "Not a friend: " + friendId);
        }
        return players.get(friendId);
    }

    /** Players whose username holds the query, ignoring case. */
    public synchronized List<Player> find(String query) {
        String part = query.toLowerCase(Locale.ROOT);
        List<Player> result = new ArrayList<Player>();
        for (Player player : players.values()) {
            if (player.username != null && player.username.toLowerCase(Locale.ROOT).contains(part)) {
                result.add(player);
            }
        }
        return result;
    }

    /**
     * The ranked players of a scope (world, friends, city or country), best first: people with a
     * username plus the caller; robots are not ranked. Empty for a city or country the caller has
     * not set.
     */
    public synchronized List<Player> ranked(Player caller, String type) {
        List<Player> result = new ArrayList<Player>();
        for (Player player : players.values()) {
            if (player.isRobot() || (player.username == null && player != caller)) {
                continue;
            }
            boolean inScope;
            if ("world".equalsIgnoreCase(type)) {
                inScope = true;
            } else if ("friends".equalsIgnoreCase(type)) {
                inScope = player == caller || caller.friendIds.contains(player.id);
            } else if ("city".equalsIgnoreCase(type)) {
                inScope = sameText(caller.city, player.city);
            } else if ("country".equalsIgnoreCase(type)) {
                inScope = sameText(caller.country, player.country);
            } else {
                throw new Failure(400, "Unknown ranking type " + type);
            }
            if (inScope) {
                result.add(player);
            }
        }
        Collections.sort(result, new Comparator<Player>() {
            @Override
            public int compare(Player a, Player b) {
                if (a.getPoints() != b.getPoints()) {
                    return b.getPoints() - a.getPoints();
                }
                if (a.gamesWon != b.gamesWon) {
                    return b.gamesWon - a.gamesWon;
                }
                String nameA = a.username == null ? "" : a.username.toLowerCase(Locale.ROOT);
                String nameB = b.username == null ? "" : b.username.toLowerCase(Locale.ROOT);
                return nameA.equals(nameB) ? a.id.compareTo(b.id) : nameA.compareTo(nameB);
            }
        });
        return result;
    }

    private static boolean sameText(String mine, String theirs) {
        return mine != null && !mine.trim().isEmpty() && theirs != null && mine.trim().equalsIgnoreCase(theirs.trim());
    }

    /** The caller's position (from 1) in a scope, or null when the caller is not ranked there. */
    public synchronized Integer position(Player caller, String type) {
        int index = ranked(caller, type).indexOf(caller);
        return index < 0 ? null : index + 1;
    }

    // ---------------------------------------------------------------- games

    public synchronized List<Game> gamesOf(Player caller) {
        List<Game> result = new ArrayList<Game>();
        for (Game game : games.values()) {
            if (game.has(caller.id)) {
                result.add(game);
            }
        }
        return result;
    }

    public synchronized Game game(Player caller, String gameId) {
        Game game = games.get(gameId);
        if (game == null || !game.has(caller.id)) {
            throw new Failure(404, "No game with id " + gameId);
        }
        return game;
    }

    public synchronized Game createGame(Player caller, String opponentId, String difficulty, String gameType) {
        Player opponent = opponentId == null ? null : players.get(opponentId);
        if (opponent == null) {
            throw new Failure(404, "No player with id " + opponentId);
        }
        if (opponent == caller) {
            throw new Failure(400, "You cannot play against yourself");
        }
        checkSettings(difficulty, gameType);
        return newGame(caller, opponent, difficulty, gameType);
    }

    /**
     * Queues a request for a random opponent, or pairs it with the oldest one queued by another
     * player: that player's game against this one, waiting for this one's answer. Returns the new
     * game, or null when the request waits.
     */
    public synchronized Game randomGame(Player caller, String difficulty, String gameType) {
        checkSettings(difficulty, gameType);
        for (Iterator<RandomRequest> it = randomRequests.iterator(); it.hasNext(); ) {
            RandomRequest queued = it.next();
            if (queued.playerId.equals(caller.id)) {
                it.remove();
            }
        }
        if (!randomRequests.isEmpty()) {
            RandomRequest queued = randomRequests.remove(0);
            return newGame(players.get(queued.playerId), caller, queued.difficulty, queued.gameType);
        }
        RandomRequest request = new RandomRequest();
        request.playerId = caller.id;
        request.difficulty = difficulty;
        request.gameType = gameType;
        randomRequests.add(request);
        return null;
    }

    private static void checkSettings(String difficulty, String gameType) {
        if (!"EASY".equals(difficulty) && !"MEDIUM".equals(difficulty) && !"HARD".equals(difficulty)) {
            throw new Failure(400, "Unknown difficulty " + difficulty);
        }
        if (!"ADDITION_SUBTRACTION".equals(gameType) && !"MULTIPLICATION_DIVISION".equals(gameType)) {
            throw new Failure(400, "Unknown game type " + gameType);
        }
    }

    /**
     * Largest board number: the ranges the difficulty screen names (layout game_difficulty: 1 - 20,
     * 1 - 50 and 1 - 100; 1 - 50 at every level for multiplication and division).
     */
    static int maxNumber(String difficulty, String gameType) {
        if ("MULTIPLICATION_DIVISION".equals(gameType)) {
            return 50;
        }
        return "EASY".equals(difficulty) ? 20 : "MEDIUM".equals(difficulty) ? 50 : 100;
    }

    private Game newGame(Player creator, Player opponent, String difficulty, String gameType) {
        Game game = new Game();
        game.id = newId();
        game.player1Id = creator.id;
        game.player2Id = opponent.id;
        game.difficulty = difficulty;
        game.gameType = gameType;
        dealNumbers(game, maxNumber(difficulty, gameType));
        if (opponent.isRobot()) {
            game.state = "ACTIVE";
            game.statePlayerId = creator.id;
        } else {
            game.state = "PENDING_APPROVAL";
            game.statePlayerId = opponent.id;
        }
        addMove(game, "INITIATED", creator.id);
        games.put(game.id, game);
        return game;
    }

    /**
     * 25 numbers from 1 to max and a forced first number, with two calculations from that first
     * number on the board (on disjoint cells), so that both players can make their first move.
     */
    private void dealNumbers(Game game, int max) {
        boolean multiplying = "MULTIPLICATION_DIVISION".equals(game.gameType);
        int first = multiplying ? 2 + random.nextInt(max / 2 - 1) : 2 + random.nextInt(max - 2);
        List<Integer> numbers = new ArrayList<Integer>();
        for (int i = 0; i < 2; i++) {
            int operand;
            int result;
            if (multiplying) {
                if (random.nextBoolean()) {
                    operand = 1 + random.nextInt(max / first);
                    result = first * operand;
                } else {
                    List<Integer> divisors = new ArrayList<Integer>();
                    for (int d = 1; d <= first; d++) {
                        if (first % d == 0) {
                            divisors.add(d);
                        }
                    }
                    operand = divisors.get(random.nextInt(divisors.size()));
                    result = first / operand;
                }
            } else if (random.nextBoolean()) {
                operand = 1 + random.nextInt(max - first);
                result = first + operand;
            } else {
                operand = 1 + random.nextInt(first - 1);
                result = first - operand;
            }
            numbers.add(operand);
            numbers.add(result);
        }
        while (numbers.size() < BOARD_SIZE) {
            numbers.add(1 + random.nextInt(max));
        }
        Collections.shuffle(numbers, random);
        game.numbers = numbers;
        game.forcedFirstNumber = first;
    }

    private Move addMove(Game game, String type, String playerId) {
        Move move = new Move();
        move.type = type;
        move.playerId = playerId;
        move.time = now();
        game.moves.add(move);
        return move;
    }

    /**
     * Plays a move of the caller's: only the player whose turn (or answer) it is may move. A robot
     * whose turn comes plays at once (see robotPlays).
     */
    public synchronized MoveResult move(Player caller, String gameId, String type, List<Integer> indexes,
                                        Integer index, String operator) {
        Game game = game(caller, gameId);
        if (!game.isRunning()) {
            throw new Failure(409, "The game is over");
        }
        if (!caller.id.equals(game.statePlayerId)) {
            throw new Failure(409, "It is not your turn");
        }
        String opponentId = game.opponentOf(caller.id);
        String reward = null;
        if ("PENDING_APPROVAL".equals(game.state)) {
            if ("GAME_ACCEPTED".equals(type)) {
                addMove(game, type, caller.id);
                game.state = "ACTIVE";
                game.statePlayerId = opponentId;
            } else if ("GAME_DECLINED".equals(type)) {
                addMove(game, type, caller.id);
                game.state = "DECLINED";
                game.statePlayerId = caller.id;
            } else {
                throw new Failure(409, "The game request must be accepted or declined first");
            }
        } else if ("CALCULATED".equals(type)) {
            reward = calculate(game, caller, indexes, solve(game, caller.id, indexes, operator));
        } else if ("PASS".equals(type)) {
            addMove(game, type, caller.id);
            game.statePlayerId = opponentId;
        } else if ("GIVE_UP".equals(type)) {
            addMove(game, type, caller.id);
            finish(game, "WINNER", opponentId);
        } else if ("HAMMER".equals(type)) {
            hammer(game, caller, index);
            addMove(game, type, caller.id).index = index;
        } else {
            throw new Failure(400, "A " + type + " move cannot be played in a running game");
        }
        Player opponent = players.get(opponentId);
        if (opponent.isRobot() && "ACTIVE".equals(game.state) && opponentId.equals(game.statePlayerId)) {
            robotPlays(game, opponent);
        }
        return new MoveResult(game, caller, reward);
    }

    /** Claims the two cells of a correct calculation for the mover and hands the turn over; see judge. */
    private String calculate(Game game, Player mover, List<Integer> indexes, String operator) {
        Move move = addMove(game, "CALCULATED", mover.id);
        move.indexes = new ArrayList<Integer>(indexes);
        move.operator = operator;
        game.statePlayerId = game.opponentOf(mover.id);
        return judge(game, mover);
    }

    /**
     * Every robot plays the same way: the first correct calculation from its first number over the
     * free cells in board order (operand cell, then result cell), and a pass when there is none.
     */
    private void robotPlays(Game game, Player robot) {
        String[] owners = game.owners();
        int first = game.firstNumberFor(robot.id);
        for (int operand = 0; operand < BOARD_SIZE; operand++) {
            for (int result = 0; result < BOARD_SIZE; result++) {
                if (operand == result || owners[operand] != null || owners[result] != null) {
                    continue;
                }
                for (String operator : operators(game)) {
                    if (solves(operator, first, game.numbers.get(operand), game.numbers.get(result))) {
                        calculate(game, robot, Arrays.asList(operand, result), operator);
                        return;
                    }
                }
            }
        }
        addMove(game, "PASS", robot.id);
        game.statePlayerId = game.opponentOf(robot.id);
    }

    private static String[] operators(Game game) {
        return "MULTIPLICATION_DIVISION".equals(game.gameType)
                ? new String[]{"MULTIPLICATION", "DIVISION"} : new String[]{"ADDITION", "SUBTRACTION"};
    }

    /** The operator that makes first number, cell 1, cell 2 a correct calculation, or 400. */
    private String solve(Game game, String playerId, List<Integer> indexes, String wanted) {
        if (indexes == null || indexes.size() != 2 || indexes.get(0).equals(indexes.get(1))) {
            throw new Failure(400, "A calculation takes two different cells");
        }
        String[] owners = game.owners();
        for (Integer cell : indexes) {
            if (cell < 0 || cell >= BOARD_SIZE) {
                throw new Failure(400, "No cell " + cell);
            }
            if (owners[cell] != null) {
                throw new Failure(409, "Cell " + cell + " is already played");
            }
        }
        int first = game.firstNumberFor(playerId);
        int operand = game.numbers.get(indexes.get(0));
        int result = game.numbers.get(indexes.get(1));
        String found = null;
        for (String operator : operators(game)) {
            if (solves(operator, first, operand, result) && (found == null || operator.equals(wanted))) {
                found = operator;
            }
        }
        if (found == null) {
            throw new Failure(400, String.format("Incorrect calculation: no allowed operator makes %d ? %d = %d",
                    first, operand, result));
        }
        return found;
    }

    static boolean solves(String operator, int first, int operand, int result) {
        if ("ADDITION".equals(operator)) {
            return first + operand == result;
        } else if ("SUBTRACTION".equals(operator)) {
            return first - operand == result;
        } else if ("MULTIPLICATION".equals(operator)) {
            return first * operand == result;
        } else if ("DIVISION".equals(operator)) {
            return operand != 0 && first % operand == 0 && first / operand == result;
        }
        return false;
    }

    private void hammer(Game game, Player caller, Integer index) {
        if (index == null || index < 0 || index >= BOARD_SIZE) {
            throw new Failure(400, "A hammer needs a cell");
        }
        if (caller.hammers <= 0) {
            throw new Failure(409, "No hammers left");
        }
        Move last = game.moves.get(game.moves.size() - 1);
        if ("HAMMER".equals(last.type) && caller.id.equals(last.playerId)) {
            throw new Failure(409, "One hammer a turn");
        }
        String[] owners = game.owners();
        if (owners[index] == null || owners[index].equals(caller.id)) {
            throw new Failure(409, "Only the opponent's pieces can be hammered");
        }
        if (game.hits()[index] == 1 && game.hasDestroyedAPiece(caller.id)) {
            throw new Failure(409, "Only one piece can be destroyed a game");
        }
        caller.hammers--;
    }

    /**
     * After a calculation: five of the mover's pieces in a row, column or diagonal win; a board
     * without two free cells for another calculation is a tie. Returns the hammer reward message for a winning mover.
     */
    private String judge(Game game, Player mover) {
        String[] owners = game.owners();
        for (List<Integer> line : lines()) {
            boolean full = true;
            for (Integer cell : line) {
                full &= mover.id.equals(owners[cell]);
            }
            if (full) {
                game.winnerIndexes = line;
                finish(game, "WINNER", mover.id);
                return String.format("You won against %s and got a hammer! You now have %d.",
                        players.get(game.opponentOf(mover.id)).username, mover.hammers);
            }
        }
        int free = 0;
        for (String owner : owners) {
            free += owner == null ? 1 : 0;
        }
        if (free < 2) {
            finish(game, "TIE", null);
        }
        return null;
    }

    private static List<List<Integer>> lines() {
        List<List<Integer>> lines = new ArrayList<List<Integer>>();
        List<Integer> diagonal = new ArrayList<Integer>();
        List<Integer> antiDiagonal = new ArrayList<Integer>();
        for (int i = 0; i < BOARD_WIDTH; i++) {
            List<Integer> row = new ArrayList<Integer>();
            List<Integer> column = new ArrayList<Integer>();
            for (int j = 0; j < BOARD_WIDTH; j++) {
                row.add(i * BOARD_WIDTH + j);
                column.add(j * BOARD_WIDTH + i);
            }
            lines.add(row);
            lines.add(column);
            diagonal.add(i * BOARD_WIDTH + i);
            antiDiagonal.add(i * BOARD_WIDTH + BOARD_WIDTH - 1 - i);
        }
        lines.add(diagonal);
        lines.add(antiDiagonal);
        return lines;
    }

    /** Ends the game and counts it: a winner also gets a hammer. */
    private void finish(Game game, String state, String winnerId) {
        game.state = state;
        game.statePlayerId = winnerId;
        Player one = players.get(game.player1Id);
        Player two = players.get(game.player2Id);
        if ("TIE".equals(state)) {
            one.gamesTie++;
            two.gamesTie++;
        } else {
            Player winner = players.get(winnerId);
            Player loser = winner == one ? two : one;
            winner.gamesWon++;
            winner.hammers++;
            loser.gamesLost++;
        }
    }

    // ---------------------------------------------------------------- messages, feedback, images

    public synchronized List<Message> messages(Player caller, String gameId) {
        Game game = game(caller, gameId);
        game.messagesRead.put(caller.id, game.messages.size());
        return new ArrayList<Message>(game.messages);
    }

    public synchronized List<Message> sendMessage(Player caller, String gameId, String text) {
        Game game = game(caller, gameId);
        if (text == null || text.trim().isEmpty()) {
            throw new Failure(400, "The message is empty");
        }
        Message message = new Message();
        message.id = newId();
        message.senderId = caller.id;
        message.text = text;
        message.time = now();
        game.messages.add(message);
        game.messagesRead.put(caller.id, game.messages.size());
        return new ArrayList<Message>(game.messages);
    }

    public synchronized Feedback addFeedback(Player caller, String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new Failure(400, "The feedback is empty");
        }
        Feedback item = new Feedback();
        item.id = newId();
        item.playerId = caller.id;
        item.text = text;
        feedback.add(item);
        return item;
    }

    /**
     * Keeps an uploaded image of kind profile, winner or looser and points the player's URLs at
     * it: a profile image is also its thumbnail. baseUrl is this server's address as the client
     * reached it.
     */
    public synchronized Player storeImage(Player caller, String kind, byte[] bytes, String contentType, String baseUrl) {
        if (!"profile".equals(kind) && !"winner".equals(kind) && !"looser".equals(kind)) {
            throw new Failure(404, "No image kind " + kind);
        }
        int number = ++imageCounter;
        String type = contentType == null ? "image/jpeg" : contentType;
        if ("profile".equals(kind)) {
            caller.imageUrl = baseUrl + putImage(caller, "profile", number, bytes, type);
            caller.thumbnailImageUrl = baseUrl + putImage(caller, "thumbnail", number, bytes, type);
        } else if ("winner".equals(kind)) {
            caller.winnerImageUrl = baseUrl + putImage(caller, "winner", number, bytes, type);
        } else {
            caller.looserImageUrl = baseUrl + putImage(caller, "looser", number, bytes, type);
        }
        return caller;
    }

    private String putImage(Player caller, String kind, int number, byte[] bytes, String contentType) {
        String path = "/images/" + caller.id + "/" + kind + "/" + number + ".jpg";
        images.put(path, new Image(bytes, contentType));
        return path;
    }

    public synchronized Image image(String path) {
        return images.get(path);
    }

    // ---------------------------------------------------------------- lookups

    public synchronized Player player(String id) {
        return id == null ? null : players.get(id);
    }

    public synchronized Player playerByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Player player : players.values()) {
            if (player.email != null && player.email.equalsIgnoreCase(email.trim())) {
                return player;
            }
        }
        return null;
    }

    public synchronized Player playerByUsername(String username) {
        if (username == null) {
            return null;
        }
        for (Player player : players.values()) {
            if (player.username != null && player.username.equalsIgnoreCase(username)) {
                return player;
            }
        }
        return null;
    }

    private Player playerByFacebookId(String facebookId) {
        for (Player player : players.values()) {
            if (facebookId.equals(player.facebookId)) {
                return player;
            }
        }
        return null;
    }

    public synchronized List<Game> allGames() {
        return new ArrayList<Game>(games.values());
    }

    public synchronized List<Feedback> allFeedback() {
        return new ArrayList<Feedback>(feedback);
    }

    public synchronized List<String> devicesOf(String playerId) {
        Player player = players.get(playerId);
        return player == null ? new ArrayList<String>() : new ArrayList<String>(player.devices);
    }

    public synchronized String lastResetRequestId() {
        return lastResetRequestId;
    }
}
