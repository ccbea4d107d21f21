package synchronization

interface Executor2
